package com.renmetia.bean;

/**
 * A flash-sale or limit-sale dish. startTime and endTime are epoch seconds; total "0" means sold
 * out; maxbuyforeach is the most one user may buy. All values are Strings.
 */
public class TimeDishEntry {

	private String id, type, thumb, name, price, promotePrice, measure, unit;

	private String startTime, endTime, currentTime, total, maxbuyforeach, is_new, is_best;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getThumb() {
		return thumb;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getPromotePrice() {
		return promotePrice;
	}

	public String getMeasure() {
		return measure;
	}

	public String getUnit() {
		return unit;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getTotal() {
		return total;
	}

	public String getMaxbuyforeach() {
		return maxbuyforeach;
	}

	public String getIs_new() {
		return is_new;
	}

	public String getIs_best() {
		return is_best;
	}

	@Override
	public String toString() {
		return "TimeDishEntry [id=" + id + ", type=" + type + ", name=" + name
				+ ", promotePrice=" + promotePrice + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", currentTime=" + currentTime
				+ ", total=" + total + ", maxbuyforeach=" + maxbuyforeach + "]";
	}

}
