/*
 * Same shape as BehaviourSessionDTOList: both wrap session rows in a BehaviourSessionDTO field.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * Upload of the sessions of RecordUserLogin, before it is gzipped and Base64-encoded.
 */
public class BehaviourRecordDTOList {

	private List<BehaviourSessionDTO> BehaviourSessionDTO;

	public void setBehaviourSessionDTO(List<BehaviourSessionDTO> list) {
		BehaviourSessionDTO = list;
	}
}
