/*
 * Wraps one AppFeedbackDTO in its Feedback field to form the submitted body.
 */
package com.jh.common.bean;

/**
 * Body of SubmitAppFeekback.
 */
public class FeedBackDTOSend {

	private AppFeedbackDTO Feedback;

	public void setFeedback(AppFeedbackDTO feedback) {
		Feedback = feedback;
	}
}
