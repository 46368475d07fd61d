/*
 * Callback that receives a single string result through execute.
 */
package app.solratix.yyxq.ui;

public interface CallBack {
    public void execute(String result);
}
