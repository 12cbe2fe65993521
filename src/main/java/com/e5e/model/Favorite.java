/*
 * Holds one saved item in the same shape as an acb_favorite row: six text fields plus a numeric id
 * and a long times value. id and times can only be set here, not read back, so callers that read a
 * Favorite see just the six text fields, which are the ones the favourites JSON list exposes.
 */
package com.e5e.model;

public class Favorite {

	private int id;
	private String csid;
	private String cid;
	private String csname;
	private String cname;
	private String price;
	private String pic;
	private long times;

	public void setId(int id) {
		this.id = id;
	}

	public String getCsid() {
		return csid;
	}

	public void setCsid(String csid) {
		this.csid = csid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCsname() {
		return csname;
	}

	public void setCsname(String csname) {
		this.csname = csname;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTimes(long times) {
		this.times = times;
	}
}
