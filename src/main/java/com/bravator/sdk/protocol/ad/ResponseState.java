package com.bravator.sdk.protocol.ad;

/* *************************************************************
 * Class Name: com.bravator.sdk.protocol.ad.ResponseState
 *
 * Description: Ad component states used to determine next step.
 *
 **************************************************************/
public enum ResponseState
{
    /**
     * AckStatus checks for this constant to tell whether an acknowledgement arrived.
     */
    GOT_ACK_IA_RESPONSE(0);

    ResponseState(int code)
    {
    }
}
