/*
 * Channel kinds in a fixed order, so their ordinals stay stable.
 */
package app.solratix.yyxq.ui.enums;

public enum ChannelEnum {
    NO, CODE_SET, BROWSE, WX, MQQ, APP_IOS, APP_ANDROID

}
