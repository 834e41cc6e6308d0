/*
 * Three payment states with numeric ids 1 to 3, each with a display name taken from string
 * resources.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.utils.common.FtnnRes;

public enum PayState {
	
	SUCCESS(1), 
	FAILED(2), 
	PROCESSING(3);
	
	private int id;
	private String name;
	private PayState(int id)  {
		this.id = id;
		// Names are looked up once, when the enum class is first initialised, so they stay fixed
		// for the process; toString returns them.
		switch (id) {
		case 1:
			name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_success");
			break;
		case 2:
			name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_failed");
			break;
		case 3:
			name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_processing");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any id other than 1, 2 or 3 yields null, so callers that store the result must expect null.
	 */
	public static PayState fromId(int id) {
		switch (id) {
		case 1:
			return SUCCESS;
		case 2:
			return FAILED;
		case 3:
			return PROCESSING;
		default:
			return null;
		}
	}
	
	public boolean isSuccess() {
		return this.id == 1;
	}
	
	public int getId() {
		return id;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
