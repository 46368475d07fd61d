// Stand-in for the QQ open SDK (a sign-in service no registry serves): its request codes.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
