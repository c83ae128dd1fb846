/*
 * Runs when data preparation for a custom theme finishes: it records statistics about the prepared
 * data source, tells the requesting client that recommended questions are being generated, then
 * blocks the calling thread on a shared latch. finishCustomTask reads the latch, timestamp and
 * client id, so their setters must be called before it runs.
 */
package kd.bos.mservice.abi.aianalysis.prepare;

import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.preparedata.handler.subject.ICustomPrepareDataCallBack;
import com.kingdee.abi.util.LogUtil;

import java.util.concurrent.CountDownLatch;

import kd.bos.mservice.abi.aianalysis.AIAnalysisDomain;

/**
 * 自定义主题取数的回调
 */
public class AICustomPrepareDataCallBack implements ICustomPrepareDataCallBack {


    private CountDownLatch latch;
    private AIAnalysisDomain aiAnalysisDomain;
    private long timeStamp;
    private String clientId;

    /**
     * Created on first use and reused afterwards; it is built with no context, executor or
     * transaction.
     */
    private AIAnalysisDomain getAIAnalysisDomain() {
        if (aiAnalysisDomain == null) {
            aiAnalysisDomain = new AIAnalysisDomain(null, null, null);
        }
        return aiAnalysisDomain;
    }


    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void finishCustomTask(ThemeDataSource themeDataSource) {
        try {
            getAIAnalysisDomain().collectDataStatisticsInfo(themeDataSource);
            String message = Messages.getMLS("aiGeneratingRecommendationQuestions", "正在生成推荐问题...", Messages.ProjectName.MSERVICE_ABI);
            // The channel name joins a fixed prefix with the timestamp from setTimeStamp, so each
            // request gets its own channel name.
            ServerChannelMessagePublisher.publish(clientId, "LoadThemeRecommendedQuestions "+timeStamp, message);
            // Blocks until another holder of the same latch counts it down; the progress message
            // has already been published by then.
            latch.await();;
        } catch (Exception e) {
            // Any failure, including an interrupt while waiting, is only logged and the method
            // returns normally.
            LogUtil.error("AIMultiFilePrepareDataCallBackImpl countDown error ", e);
        }
    }


    /**
     * 应用ID
     */
    private static final String APPID = "qing";
}
