/*
 * Groups a teacher's credential records as string maps: one map for each of the two single
 * documents and a list of maps for any number of further certificates, with no logic beyond
 * getters and setters.
 */
package com.caldarex.goodteacher.entity;

import java.util.List;
import java.util.Map;

public class TeacherAuth {

	private Map<String, String> citizenidMap;// 身份证
	private Map<String, String> diplomaMap;// 文凭证书

	/**
	 * Null until setCertificateList runs.
	 */
	private List<Map<String, String>> certificateList;// 资质证书

	public Map<String, String> getCitizenidMap() {
		return citizenidMap;
	}

	public void setCitizenidMap(Map<String, String> citizenidMap) {
		this.citizenidMap = citizenidMap;
	}

	public Map<String, String> getDiplomaMap() {
		return diplomaMap;
	}

	public void setDiplomaMap(Map<String, String> diplomaMap) {
		this.diplomaMap = diplomaMap;
	}

	public List<Map<String, String>> getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(List<Map<String, String>> certificateList) {
		this.certificateList = certificateList;
	}

}
