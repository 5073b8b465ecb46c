package com.jh.common.collect;

import java.util.List;

/**
 * Upload of the location rows, before it is gzipped and Base64-encoded.
 */
public class BehaviourLocationDTOList {

	private List<BehaviourLocationDTO> BehaviourLocationDTO;

	public void setBehaviourLocationDTO(List<BehaviourLocationDTO> list) {
		BehaviourLocationDTO = list;
	}
}
