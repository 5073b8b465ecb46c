/*
 * Wraps screen rows so they serialize as one object holding a BehaviourOperateDTO array.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * Upload of the screen rows, before it is gzipped and Base64-encoded.
 */
public class BehaviourOperateDTOList {

	private List<BehaviourOperateDTO> BehaviourOperateDTO;

	public void setBehaviourOperateDTO(List<BehaviourOperateDTO> list) {
		BehaviourOperateDTO = list;
	}
}
