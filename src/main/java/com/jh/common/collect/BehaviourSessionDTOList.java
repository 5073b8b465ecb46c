/*
 * Wraps session rows so they serialize as one object holding a BehaviourSessionDTO array.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * Upload of the login rows, before it is gzipped and Base64-encoded.
 */
public class BehaviourSessionDTOList {

	private List<BehaviourSessionDTO> BehaviourSessionDTO;

	public void setBehaviourSessionDTO(List<BehaviourSessionDTO> list) {
		BehaviourSessionDTO = list;
	}
}
