/*
 * Plain holder of eight int study figures: credit and rank, then a bi/bixiu group and a xuan
 * group, each with a credit, a hege credit and a progress value. No method relates them, so
 * progress is stored as given rather than derived from the credits. Any field left unset reads as
 * 0.
 */
package com.ixnozo.application.model.result;

public class StudyProgressResult{

	
	private int credit;
	
	private int rank;
	
	private int bi_credit;
	
	private int bixiu_hege_credit;
	
	private int bi_progress;

	private int xuan_credit;
	
	private int xuan_hege_credit;
	
	private int xuan_progress;

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Accessor names copy the underscored field names, so getBi_credit and setBi_credit pair with
	 * bi_credit.
	 */
	public int getBi_credit() {
		return bi_credit;
	}

	public void setBi_credit(int bi_credit) {
		this.bi_credit = bi_credit;
	}

	public int getBixiu_hege_credit() {
		return bixiu_hege_credit;
	}

	public void setBixiu_hege_credit(int bixiu_hege_credit) {
		this.bixiu_hege_credit = bixiu_hege_credit;
	}

	public int getBi_progress() {
		return bi_progress;
	}

	public void setBi_progress(int bi_progress) {
		this.bi_progress = bi_progress;
	}

	public int getXuan_credit() {
		return xuan_credit;
	}

	public void setXuan_credit(int xuan_credit) {
		this.xuan_credit = xuan_credit;
	}

	public int getXuan_hege_credit() {
		return xuan_hege_credit;
	}

	public void setXuan_hege_credit(int xuan_hege_credit) {
		this.xuan_hege_credit = xuan_hege_credit;
	}

	public int getXuan_progress() {
		return xuan_progress;
	}

	public void setXuan_progress(int xuan_progress) {
		this.xuan_progress = xuan_progress;
	}
}
