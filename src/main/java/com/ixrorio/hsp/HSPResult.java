/*
 * Holds a call's outcome: a category, a code, a detail code and a detail. The factories set the
 * parts they don't take to 0 or null.
 */
package com.ixrorio.hsp;

/**
 * The outcome of an SDK call: the service category that answered, a code (0 is success),
 * and an optional detail code and text.
 */
public class HSPResult {

	private String category;
	private int code;
	private int detailCode;
	private String detail;

	private HSPResult(String category, int code, int detailCode, String detail) {
		this.category = category;
		this.code = code;
		this.detailCode = detailCode;
		this.detail = detail;
	}

	public static HSPResult getSuccessResult(String category) {
		return new HSPResult(category, 0, 0, null);
	}

	public static HSPResult getResult(String category, int code) {
		return new HSPResult(category, code, 0, null);
	}

	public static HSPResult getResult(String category, int code, String detail) {
		return new HSPResult(category, code, 0, detail);
	}

	public static HSPResult getResult(String category, int code, int detailCode, String detail) {
		return new HSPResult(category, code, detailCode, detail);
	}

	public boolean isSuccess() {
		// Only the code decides success; a nonzero detail code with code 0 still counts as
		// success.
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDetailCode(int detailCode) {
		this.detailCode = detailCode;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		// For example, getSuccessResult("HSPSERVICE") prints HSPResult[HSPSERVICE, code=0,
		// detailCode=0, detail=null].
		return "HSPResult[" + category + ", code=" + code + ", detailCode=" + detailCode + ", detail=" + detail + "]";
	}
}
