package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a phone confirmation code; answer code 0 means accepted.
 */
public class ValidatePhoneResponse {

    @SerializedName("answer_code")
    public int answerCode;

    @SerializedName("uuid")
    public String uuid;

    public int getAnswerCode() {
        return answerCode;
    }

    public String getUuid() {
        return uuid;
    }
}
