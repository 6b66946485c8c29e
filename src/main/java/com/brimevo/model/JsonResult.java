package com.brimevo.model;

/**
 * The answer of a server request or a local operation: status 1 is success, data the payload,
 * count the number of all matches (or a progress value), summary a message.
 */
public class JsonResult {
    public int status = 0;
    public Object data;
    public int count = 0;
    public String summary;

    public JsonResult() {
    }

    public JsonResult(int status, Object data) {
        this.status = status;
        this.data = data;
    }
}
