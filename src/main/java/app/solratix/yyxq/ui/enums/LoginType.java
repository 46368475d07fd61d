/*
 * Login kinds in order: none, QQ, then WeChat.
 */
package app.solratix.yyxq.ui.enums;

public enum LoginType {
    NO, APP_QQ, APP_WX
}
