package com.brimevo.model;

/**
 * Result codes by ordinal: Success is 1, as HttpResult marks a successful request.
 */
public enum ResultEnum {
    Fail,
    Success
}
