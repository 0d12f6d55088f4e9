/*
 * Empty base type for response classes; it declares no members.
 */
package com.meltaro.app.response;

public class BaseResponse {
}
