package com.alnolix.mpos.sdk.response;

/**
 * Base of the SDK's responses.
 */
public class BaseResponse {
}
