/*
 * Runs a scheduled email push job: it loads the email configuration named by the schedule, tests
 * the sender connection, extracts the data, optionally checks a warning rule, saves the publish
 * record and mails a runtime link to the receivers. The entry point is execute, which calls
 * emailExtractData, checkWarningRuleMatched and sendEmails in that order, with interrupt checks
 * between steps. Its outcome is recorded as a send log with a numeric status, plus an exception
 * log on failure. The domain and DAO helpers are built lazily from the inherited user context,
 * transaction, DB executor and schedule engine and cached per instance. regist binds both this
 * executor and its job parameter creator under one job type key.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.core.brief.WarningRule;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.core.model.analysis.IPreferences;
import com.kingdee.abi.core.model.analysis.IQingModel;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.datasource.spec.mult.MultiDataThreadLocalUtil;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.WarningRuleDomain;
import com.kingdee.abi.exceptionlog.domain.ExceptionLogDomain;
import com.kingdee.abi.exceptionlog.model.ExceptionLog;
import com.kingdee.abi.exceptionlog.model.ExceptionLogBizTypeEnum;
import com.kingdee.abi.filesystem.exception.QingFileStorageLimitException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.kingdee.abi.preparedata.task.DataExtractTask;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishFileLimitException;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.publish.target.email.dao.EmailSchemaContentDao;
import com.kingdee.abi.publish.target.email.domain.EmailConfigScheduleExecuteDomain;
import com.kingdee.abi.publish.target.email.exception.EmailWarningRuleExcuteException;
import com.kingdee.abi.publish.target.email.exception.EmailWarningRuleUnMatchedException;
import com.kingdee.abi.publish.target.email.exception.NotFoundEmailSenderException;
import com.kingdee.abi.publish.target.email.model.EmailConfig;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.push.email.domain.EmailSenderManageDomain;
import com.kingdee.abi.push.email.exception.SendEmailException;
import com.kingdee.abi.push.email.exception.SendEmailsInvalidReceiversException;
import com.kingdee.abi.push.email.exception.SendEmailsOtherException;
import com.kingdee.abi.push.email.exception.SendEmailsSenderException;
import com.kingdee.abi.push.email.model.EmailSenderVO;
import com.kingdee.abi.push.email.model.SendEmailBO;
import com.kingdee.abi.push.email.sender.EmailSenderFactory;
import com.kingdee.abi.push.email.sender.IEmailSender;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.ModelBookUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.JobParamFactory;
import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.EmailPublishExecuteJobParam;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 
 * @Description 邮件推送定时作业执行类
 *
 */
public class EmailPublishScheduleExecutor extends AbstractABIScheduleExecutor {
  
  /**
   * Each collaborator below stays null until its getter first builds it, so all access should go
   * through the getters rather than the fields.
   */
  private EmailConfigScheduleExecuteDomain emailConfigScheduleExecuteDomain;
  
  private EmailSenderManageDomain emailSenderManageDomain;
  
  private ExceptionLogDomain exceptionLogDomain;
  
  private EmailSchemaContentDao emailSchemaContentDao;
  
  /**
   * Both registrations use the same key, "emailPublishExecute", so the factory that builds job
   * params and the one that picks the executor agree on the job type.
   */
  public static void regist() {
    ScheduleExecuterFactory.register("emailPublishExecute", EmailPublishScheduleExecutor.class);
    JobParamFactory.register("emailPublishExecute", new EmailPublishExecuteJobParamCreator());
  }

  /**
   * The domain is built on first call from the inherited context fields and then reused for the
   * executor's lifetime, so later calls share the same transaction and executor.
   */
  private EmailConfigScheduleExecuteDomain getEmailConfigScheduleExecuteDomain() {
    if (null == emailConfigScheduleExecuteDomain) {
      this.emailConfigScheduleExecuteDomain =
          new EmailConfigScheduleExecuteDomain(userContext, tx, dbExecutor, scheduleEngine);
    }
    return emailConfigScheduleExecuteDomain;
  }
  
  private EmailSenderManageDomain getEmailSenderManageDomain() {
    if (null == emailSenderManageDomain) {
      emailSenderManageDomain = new EmailSenderManageDomain(userContext, tx, dbExecutor);
    }
    return emailSenderManageDomain;
  }
  
  
  private ExceptionLogDomain getExceptionLogDomain() {
    if (null == exceptionLogDomain) {
      exceptionLogDomain = new ExceptionLogDomain(tx, dbExecutor);
    }
    return exceptionLogDomain;
  }
  
  private EmailSchemaContentDao getEmailSchemaContentDao() {
    if (null == emailSchemaContentDao) {
      emailSchemaContentDao = new EmailSchemaContentDao(dbExecutor);
    }
    return emailSchemaContentDao;
  }

  
  /**
   * A present "timeStamp" parameter marks a test run: progress messages go to the client, and a
   * failure deletes the publish record and is rethrown directly instead of being logged. A normal
   * run always writes a send log, with status 1 on success, 2 for invalid receivers, 4 when the
   * warning rule did not match, and 0 for other failures. If the configuration no longer exists,
   * the schedule job is deleted and SUCCESS is returned.
   */
  @Override
  public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> executeParametersMap)
      throws AbstractException, SQLException {

    EmailConfig emailConfig =
        getEmailConfigScheduleExecuteDomain().getEmailConfigById(schedulePO.getSourceID());
    // These locals are set before the try block so the catch blocks and the logging after them can
    // read whatever state the run reached.
    if (emailConfig != null) {
      int sendEmailsStatus = 1;
      Throwable error = null;
      String logPublishId = "";
      String publishId = "";
      String emailSubjectName = "";
      boolean isTestProcess = false;
      // 生成publishId
      publishId = PublishUtil.getPublishId(UUID.randomUUID().toString());
      try {
        // 根据规则获取主题名称
        emailSubjectName = getEmailConfigScheduleExecuteDomain().getSubjectName(emailConfig.getNameRule(),
            emailConfig.getId(), emailConfig.getSerialNum());
        EmailSenderVO emailSender =
            getEmailSenderManageDomain().getEmailSenderById(emailConfig.getSenderId());
        // 多数据中心处理的任务不需要等待子线程返回结果
        MultiDataThreadLocalUtil.setAsyncJoin(false);
        if (null == emailSender) {
          throw new NotFoundEmailSenderException();
        }

        ServerRequestInvokeContext serverRequestInvokeContext = ServerRequestInvokeContext.get();
        // 获取定时任务参数
        long timeStamp = System.currentTimeMillis();
        // The value must be a String holding a decimal long, because it is cast and parsed; the
        // client also uses it as the suffix of the progress channel name.
        if (executeParametersMap.get("timeStamp") != null) {
          timeStamp = Long.parseLong((String) executeParametersMap.get("timeStamp"));
          isTestProcess = true;
        }

        // 连接邮箱测试
        if (isTestProcess) {
          ServerChannelMessagePublisher.publishToCurrentClient(
              "ExtractData" + timeStamp,
              "connectEmail");
        }
        
        // Cancellation is checked before each costly step: connection test, extraction, the save
        // and the send. An interrupt surfaces as an exception that the generic catch turns into
        // status 0.
        ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
        IEmailSender sender = EmailSenderFactory.getInstance(emailSender.getSendType());
        // The connection is tested before extracting data, so a bad sender fails fast without
        // running the extraction.
        sender.connectTest(emailSender);

        ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
        // 抽数
        String tag = UUID.randomUUID().toString();
        emailExtractData(tag, emailConfig.getId(), timeStamp, isTestProcess);
        // The warning rule is checked only on scheduled runs whose source is a subject or a bill;
        // test runs always go on to push.
        if (!isTestProcess && (PublishSourceEnum.subject == emailConfig.getPublishSourceType()
            || PublishSourceEnum.bill == emailConfig.getPublishSourceType())
            && !checkWarningRuleMatched(emailConfig, tag)) {
          throw new EmailWarningRuleUnMatchedException();
        }
        // 检查点
        ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
        if (isTestProcess) {
          ServerChannelMessagePublisher.publishToCurrentClient(
              "ExtractData" + timeStamp,
              "pushing");
        }
        // 保存publishId和邮件配置信息的关系
        getEmailConfigScheduleExecuteDomain().savePublishInfo(publishId, emailConfig, tag, emailSubjectName);
        // logPublishId is set only after the publish record is saved, so a failure before this
        // point logs an empty publish id that points to no saved record.
        logPublishId = publishId;
        
        ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
        // 发送邮件
        sendEmails(emailSender, emailConfig, executeParametersMap, emailSubjectName, publishId);
      } catch (SendEmailsInvalidReceiversException e) {
        sendEmailsStatus = 2;
        error = e;
      } catch (PublishException e) {
        sendEmailsStatus = 0;
        if (e instanceof EmailWarningRuleUnMatchedException) {
          sendEmailsStatus = 4;
        }
        // A storage-limit cause is rewrapped as PublishFileLimitException, so the exception log
        // and the schedule error show the file limit rather than the generic publish error.
        if (e != null && e.getCause() instanceof QingFileStorageLimitException) {
          error = new PublishFileLimitException(e);
        } else {
          error = e;
        }
      }  catch (Exception e) {
        sendEmailsStatus = 0;
        error = e;
      } finally {
        MultiDataThreadLocalUtil.remove();
      }
      // In a test run the publish record saved earlier is removed, and the error goes back to the
      // caller; AbstractException and SQLException keep their type, and anything else is wrapped
      // in SendEmailException.
      if (error!=null && isTestProcess) {
        getEmailConfigScheduleExecuteDomain().deletePublishInfo(publishId);
        if (error instanceof AbstractException) {
          throw (AbstractException) error;
        } else if (error instanceof SQLException) {
          throw (SQLException) error;
        } else {
          throw new SendEmailException("send email error", error);
        }
      }
      // The send log is written on success and on failure, and its returned id links the exception
      // log entry below to this run.
      String id = getEmailConfigScheduleExecuteDomain().insertSendEmailsLog(emailConfig.getId(),
          logPublishId, emailSubjectName, sendEmailsStatus, emailConfig.getSpaceId(), isTestProcess);
      if (error != null) {
        ExceptionLog exceptionLog = new ExceptionLog();
        exceptionLog.setBizId(id);
        exceptionLog.setBizTypeEnum(ExceptionLogBizTypeEnum.EMAIL_TIMING_PUSH);
        exceptionLog.bindException(error);
        getExceptionLogDomain().insert(exceptionLog);
        // Sender failures map to code 3006002 and an unmatched warning rule to 3006003; any other
        // error is wrapped without a code.
        if (error instanceof SendEmailsSenderException) {
          throw new AbstractScheduleExecuteException(
              3006002, error);
        } else if (error instanceof EmailWarningRuleUnMatchedException) {
          throw new AbstractScheduleExecuteException(
              3006003, error);
        } else {
          throw new AbstractScheduleExecuteException(error);
        }
      }
    } else
      deleteJob(schedulePO.getPkId());
    return ExecuteStateEnum.SUCCESS;
  }

  /**
   * Returns true when no warning rule is configured, or when the rule has no result or its result
   * matched. Returns false only when the rule ran and did not match, and throws when the rule
   * reports an error. Only the first page of the stored model book is evaluated, and the data
   * source is bound to the same tag used during extraction, so the rule reads the freshly
   * extracted data.
   */
  private boolean checkWarningRuleMatched(EmailConfig emailConfig, String tag)
      throws AbstractIntegratedException, SQLException, PersistentModelParseException,
      PersistentModelTooModernException, IOException, XmlParsingException,
      EmailWarningRuleExcuteException {
    boolean warningRuleMatched = true;
    if (StringUtils.isEmpty(emailConfig.getWarningRuleName())) {
      return warningRuleMatched;
    }
    // 获取主题的模型
    byte[] schemaContent = getEmailSchemaContentDao().getSchemaContent(emailConfig.getId());
    ModelBook modelBook = ModelBookUtil.fromByte(schemaContent);
    IQingModel model = modelBook.getPages().get(0).getModel();
    IPreferences preferences = modelBook.getPages().get(0).getPreferences();
    // The page's model must be prepared with the book meta and preferences before the warning rule
    // domain can execute against it.
    ModelBook.ModelPage.prepareForExecuting(modelBook.getMeta(), model, preferences);
    // 处理预警
    List<String> warningRuleNames = new ArrayList<String>();
    warningRuleNames.add(emailConfig.getWarningRuleName());
    AbstractDomain.IDataSourceCreator dataSourceCreator =
        DataSourceCreatorFactory.getDataSourceCreator(userContext, tag);
    WarningRuleDomain warningRuleDomain = new WarningRuleDomain(dataSourceCreator);
    Map<String, WarningRule> warningRuleResult =
        warningRuleDomain.execute(model, warningRuleNames);
    WarningRule warningRule = warningRuleResult.get(emailConfig.getWarningRuleName());
    if (null != warningRule && warningRule.isError())
      throw new EmailWarningRuleExcuteException(warningRule.getErrorMessage(), warningRule.getErrorCode());
    else if (null != warningRule && !warningRule.isMatched()) {
      // 邮件推送的预警条件不满足
      warningRuleMatched = false;
    }
    return warningRuleMatched;
  }
  
  /**
   * The "publishedRuntimeUrl" parameter must be present, since toString is called on it directly;
   * the job param creator always stores it.
   */
  private void sendEmails(EmailSenderVO emailSender, EmailConfig emailConfig, Map<String, Object> executeParametersMap, String emailSubjectName, String publishId)
      throws SendEmailsOtherException, SendEmailsSenderException, SendEmailsInvalidReceiversException, URISyntaxException {

    String publishedRuntimeUrl = getPublishedRuntimeUrl(
        executeParametersMap.get("publishedRuntimeUrl").toString(), publishId);
    SendEmailBO sendEmail = createSendEmail(emailSender, emailConfig, publishedRuntimeUrl, emailSubjectName);
    IEmailSender sender = EmailSenderFactory.getInstance(emailSender.getSendType());
    sender.sendEmails(sendEmail, "qing");
  }
  
  private String getPublishedRuntimeUrl(String publishedRuntimeUrl, String publishId) throws URISyntaxException {
    try {
      publishedRuntimeUrl =
          URLDecoder.decode(publishedRuntimeUrl, "UTF-8");

    } catch (UnsupportedEncodingException e) {
      // If decoding fails, the error is only logged and the undecoded URL goes on through
      // placeholder replacement.
      LogUtil.error("UnsupportedEncodingException error", e);
    }
    publishedRuntimeUrl =
        publishedRuntimeUrl.replace("(accountId)", userContext.getAccountId());
    publishedRuntimeUrl = publishedRuntimeUrl.replace("(publishId)", publishId);

    publishedRuntimeUrl = appendUri(publishedRuntimeUrl,
        "timedPush=true");
    return publishedRuntimeUrl;
  }
  
  /**
   * 拼接uri
   * @param uri
   * @param appendQuery
   * @return
   * @throws URISyntaxException
   */
  public String appendUri(String uri, String appendQuery) throws URISyntaxException{
    URI oldUri = new URI(uri);

    String newQuery = oldUri.getQuery();
    if (newQuery == null) {
        newQuery = appendQuery;
    } else {
        newQuery += "&" + appendQuery;
    }

    // The five-argument constructor re-quotes illegal characters in the components, so decoded
    // spaces or similar characters become valid escapes again in the result.
    URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(),
            oldUri.getPath(), newQuery, oldUri.getFragment());

    return newUri.toString();
  }

  /**
   * When the schedule skips a real run, only a send log with status 3 and an empty publish id is
   * written; nothing is extracted or sent, and a missing configuration is silently ignored.
   */
  @Override
  public void executeRunEmpty(SchedulePO schedulePO, Map<String, Object> map)
      throws AbstractException, SQLException {
    
    EmailConfig emailConfig =
        getEmailConfigScheduleExecuteDomain().getEmailConfigById(schedulePO.getSourceID());
    if (emailConfig != null) {
      // 根据规则获取主题名称
      String emailSubjectName = getEmailConfigScheduleExecuteDomain().getSubjectName(emailConfig.getNameRule(),
          emailConfig.getId(), emailConfig.getSerialNum());
      getEmailConfigScheduleExecuteDomain().insertSendEmailsLog(emailConfig.getId(),
          "", emailSubjectName, 3, emailConfig.getSpaceId(), false);
    }
  }
  
  
  /**
   * The extraction context is tagged so that checkWarningRuleMatched and savePublishInfo can find
   * the extracted data later, and progress reporting is on only for test runs.
   * PrepareDataException passes through unchanged, and any other failure from call is wrapped in
   * one, so callers see a single exception type.
   */
  private void emailExtractData(String tag, String emailConfigId, long timeStamp, boolean isTestProcess) throws PrepareDataException {
    TimingPushPrepareDataContext timingPushPrepareDataContext = new TimingPushPrepareDataContext();
    timingPushPrepareDataContext.setUserContext(userContext);
    timingPushPrepareDataContext.setDBExecutor(dbExecutor);
    timingPushPrepareDataContext.setTx(tx);
    timingPushPrepareDataContext.setScheduleEngine(scheduleEngine);
    timingPushPrepareDataContext.setTag(tag);
    timingPushPrepareDataContext.setFromType(FromType.timingPushEmail);
    timingPushPrepareDataContext.setDealProgresss(isTestProcess);
    timingPushPrepareDataContext.setStartBySchedule(true);
    timingPushPrepareDataContext.setTimeStamp(timeStamp);
    timingPushPrepareDataContext.setConfigId(emailConfigId);

    DataExtractTask dataExtractTask = new DataExtractTask(timingPushPrepareDataContext);
    try {
      dataExtractTask.call();
    } catch (PrepareDataException e) {
      throw e;
    } catch (Exception e) {
      throw new PrepareDataException(e);
    }
  }
  
  /**
   * Copies the sender's connection settings and credentials, and the configuration's receivers and
   * content, into the transfer object used by IEmailSender.sendEmails.
   */
  private SendEmailBO createSendEmail(EmailSenderVO emailSender, EmailConfig emailConfig, String publishedRuntimeUrl, String emailSubjectName) {
    SendEmailBO sendEmail = new SendEmailBO();
    sendEmail.setSenderSmtpHost(emailSender.getSmtpHost());
    sendEmail.setSenderSendType(emailSender.getSendType());
    sendEmail.setSenderAccount(emailSender.getAccount());
    sendEmail.setSenderPwd(emailSender.getPwd());
    sendEmail.setSenderIsSSL(emailSender.isSSL());
    sendEmail.setSenderPort(emailSender.getPort());
    sendEmail.setReceivers(emailConfig.getReceivers());
    sendEmail.setRuntimeUrl(publishedRuntimeUrl);
    sendEmail.setContent(emailConfig.getContent());
    sendEmail.setSubject(emailSubjectName);
    return sendEmail;
  }
  
  /**
   * Turns raw schedule params into an EmailPublishExecuteJobParam. "JobType", "pkId", "sourceId",
   * "sourceName" and "publishedRuntimeUrl" must be non-null because toString is called on each,
   * while "spaceId" is copied as is and may be null.
   */
  static class EmailPublishExecuteJobParamCreator implements JobParamFactory.IJobParamCreator {
    @Override
    public AbstractJobParam createJobParam(Map<String, Object> params) {
      String jobType = params.get("JobType").toString();
      EmailPublishExecuteJobParam jobParam = new EmailPublishExecuteJobParam();
      jobParam.setPkId(params.get("pkId").toString());
      jobParam.setMethodName(jobType);
      jobParam.setSourceId(params.get("sourceId").toString());
      jobParam.setSourceName(params.get("sourceName").toString());
      Map<String, Object> scheduleParams = new HashMap<>();
      scheduleParams.put("publishedRuntimeUrl", params.get("publishedRuntimeUrl").toString());
      scheduleParams.put("spaceId", params.get("spaceId"));
      jobParam.setScheduleParams(scheduleParams);
      return jobParam;
    }
  }
  
  /**
   * The currUserId argument is not used; the check depends only on the push channel "email" and
   * the configuration id.
   */
  public LicenseCheckResult checkLicense(String configId, long currUserId) {
    ILicenceChecker qingLicenseChecker = LicenseCheckerUtil.getLicenseChecker();
    return qingLicenseChecker.checkLicenseForPush("email", configId);
  }
  
  /**
   * Calls each private step once with fixed values, and any exception is caught and logged instead
   * of being thrown to the caller.
   */
  public void forTest(EmailSenderVO emailSender, EmailConfig emailConfig) {
    String tag = UUID.randomUUID().toString();
    String emailConfigId = "testEmailConfigId";
    long timeStamp = 1656394624000L;
    boolean isTestProcess = false;
    String publishedRuntimeUrl = "testPublishedRuntimeUrl";
    String emailSubjectName = "testEmailSubjectName";
    String publishId = "testPublishId";
    String uri = "testUri";
    String appendQuery = "testAppendQuery";
    try {
      checkWarningRuleMatched(emailConfig, tag);
      createSendEmail(emailSender, emailConfig, publishedRuntimeUrl, emailSubjectName);
      getPublishedRuntimeUrl(publishedRuntimeUrl, publishId);
      appendUri(uri, appendQuery);
      emailExtractData(tag, emailConfigId, timeStamp, isTestProcess);
      
    } catch (Exception e) {
      LogUtil.error("UnsupportedOrFailedExtractDataException error", e);
    } 
  }

}
