/*
 * Wraps one ApplyCompanyInfoDTO, reached through getDto and setDto.
 */
package com.jh.news.model;

public class ApplyInfo {

	private ApplyCompanyInfoDTO dto;

	public ApplyCompanyInfoDTO getDto() {
		return dto;
	}

	public void setDto(ApplyCompanyInfoDTO dto) {
		this.dto = dto;
	}

}
