/*
 * Fixed set of statistics indexes, each constant pairing a topic and scope (overall, menu, data
 * center, card, mobile, publishing, data sets, chart references) with a camelCase key string.
 */
package kd.bos.mservice.abi.stat.model;

public enum QingAnalysisStatIndexEnum {

    THEME_NUM_STAT("themeNum"),
    DSB_NUM_STAT("dsbNum"),

    // 菜单
    MENU_THEME_NUM_STAT("menuThemeNum"),
    MENU_DSB_NUM_STAT("menuDsbNum"),

    // 数据中心
    DATA_CENTER_THEME_NUM_STAT("dataCenterThemeNum"),
    DATA_CENTER_DSB_NUM_STAT("dataCenterDsbNum"),

    // 卡片
    CARD_THEME_NUM_STAT("cardThemeNum"),
    CARD_DSB_NUM_STAT("cardDsbNum"),

    // 移动端
    MOBILE_THEME_NUM_STAT("mobileThemeNum"),
    MOBILE_DSB_NUM_STAT("mobileDsbNum"),

    // 发布分析个数
    MAIL_PUBLISH_NUM_STAT("mailPublishNum"),
    MAIL_DETAIL_NUM_STAT("mailDetailNum"),
    MOBILE_PUBLISH_NUM_STAT("mobilePublishNum"),
    MOBILE_DETAIL_NUM_STAT("mobileDetailNum"),

    // 数据集
    EMBED_SCHEMA_NUM_STAT("embedSchemaNum"),
    THEME_SCHEMA_NUM_STAT("themeSchemaNum"),
    EMBED_PUBLISH_SCHEMA_NUM_STAT("embedPublishSchemaNum"),
    THEME_PUBLISH_SCHEMA_NUM_STAT("themePublishSchemaNum"),

    // 可视化引用数据集
    ECHARTS_SCHEMA_NUM_STAT("echartsSchemaNum"),
    ECHARTS_PUBLISH_DSB_SCHEMA_NUM_STAT("echartsPublishDsbSchemaNum"),

    ;

    private final String name;

    QingAnalysisStatIndexEnum(String name) {
        this.name = name;
    }

    /**
     * Returns the camelCase key, not the constant's name: THEME_NUM_STAT.getName() gives themeNum,
     * while the built-in name() still gives THEME_NUM_STAT.
     */
    public String getName() {
        return name;
    }
}
