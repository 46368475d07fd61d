// Stand-in for the QQ open SDK (a sign-in service no registry serves): a listener for its answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
