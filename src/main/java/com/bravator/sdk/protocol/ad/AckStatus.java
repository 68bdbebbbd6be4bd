package com.bravator.sdk.protocol.ad;

/* *************************************************************
 * Class Name: com.bravator.sdk.protocol.ad.AckStatus
 *
 * Description: Holds the response state of an advertisement request.
 *
 **************************************************************/
public final class AckStatus {

    private ResponseState state = null;
    
    public AckStatus(ResponseState state)
    {
        this.state = state;
    }

    /**
     * True only when the stored state is GOT_ACK_IA_RESPONSE; a null state gives false.
     */
    public boolean isAckReceived()
	{
		return state == ResponseState.GOT_ACK_IA_RESPONSE;
	}
 }
