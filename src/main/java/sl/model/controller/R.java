package sl.model.controller;

/**
 * 接口返回结果
 */
public class R {

    private int code;

    private String msg;

    public static R error(int code, String msg) {
        R r = new R();
        r.code = code;
        r.msg = msg;
        return r;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
