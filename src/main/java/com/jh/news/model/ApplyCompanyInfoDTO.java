/*
 * Holds the company details of an application: address, the CompanyContract value, name, phone and
 * a remark. Each private field is read and written only through its plain getter and setter, with
 * no checks, so any of them may be null.
 */
package com.jh.news.model;

public class ApplyCompanyInfoDTO {
	private String CompanyAddress;
	private String CompanyContract;
	private String CompanyName;
	private String CompanyPhone;
	private String Remark;
	
	
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getCompanyContract() {
		return CompanyContract;
	}
	public void setCompanyContract(String companyContract) {
		CompanyContract = companyContract;
	}
	public String getCompanyPhone() {
		return CompanyPhone;
	}
	public void setCompanyPhone(String companyPhone) {
		CompanyPhone = companyPhone;
	}
	public String getCompanyAddress() {
		return CompanyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		CompanyAddress = companyAddress;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}

}
