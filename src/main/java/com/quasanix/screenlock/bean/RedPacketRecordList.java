/*
 * Holds a result string and a drrListJson list of RedPacketRecord entries; the list is null until
 * set, and the setter keeps the caller's list.
 */
package com.quasanix.screenlock.bean;

import java.util.List;

public class RedPacketRecordList {
	private String result;
	private List<RedPacketRecord> drrListJson;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<RedPacketRecord> getDrrListJson() {
		return drrListJson;
	}

	public void setDrrListJson(List<RedPacketRecord> drrListJson) {
		this.drrListJson = drrListJson;
	}
}
