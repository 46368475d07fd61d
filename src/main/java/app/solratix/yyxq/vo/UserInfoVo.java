/*
 * Each field starts empty, so a key missing from the answer reads as an empty string rather than
 * null.
 */
package app.solratix.yyxq.vo;

/**
 * The QQ profile answer, read with Gson. The fields are named as the answer's JSON keys.
 */
public class UserInfoVo {

    private String nickname = "";//昵称
    private String gender = "";//性别
    private String figureurl_1 = "";//头像

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getFigureurl_1() {
        return figureurl_1;
    }
}
