/*
 * Mutable holder for one icon entry: its type codes, content, path, score and position index.
 * XnlModel fills one field by field from a '#'-separated string and writes it back in the same
 * field order. It does no checks, so any int or String, including null, is kept as given.
 */
package app.solratix.yyxq.vo;

public class IconInfoVo {

    /**
     * Int fields start at 0 and String fields start empty, so a fresh object stands for the "none"
     * or default case of each code.
     */
    private int infoType = 0;//显示类型 1文字  2图  3音频 4 视频
    private String content = "";//内容
    private int openType = 0;//打开形式 0默认 1空域直接打开编辑框 2空域直接打开查看框 3空域直接打开增加框
    private int clType = 0;//大类 0无大类 1小程序信号 2码管信号 3 浏览器信号 4传播
    private String path = "";//路径
    private int heartId = 0;//心号
    private int judged = 0;//判分
    private int index = 0;//星系心空域位置的下标

    public int getHeartId() {
        return heartId;
    }

    public void setHeartId(int heartId) {
        this.heartId = heartId;
    }

    public int getJudged() {
        return judged;
    }

    public void setJudged(int judged) {
        this.judged = judged;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public int getClType() {
        return clType;
    }

    public void setClType(int clType) {
        this.clType = clType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
