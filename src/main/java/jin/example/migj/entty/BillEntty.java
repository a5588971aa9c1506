/*
 * Holds one order record, mixing rent, water and electricity readings, fees, payment fields and
 * room and repair details, as public fields that can be read directly. Everything is a String
 * except the int w_e_remark, and getters and setters exist for only some fields. It implements
 * Serializable with a fixed version id.
 */
package jin.example.migj.entty;

import java.io.Serializable;

/**
 * 订单实体类
 */
public class BillEntty implements Serializable {
	/**
	 * A declared id stops Java from computing one from the class shape, so adding fields alone
	 * does not make older serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public String order_id; //订单id
	public String tenant_user_id; //租户用户id
	public String landlord_user_id; //房东用户id
	public String order_sn; //订单流水号
	public String add_time; //生成订单时间
	/**
	 * timeStart and timeEnd have getter and setter pairs, unlike most fields here.
	 */
	public String timeStart;
	public String timeEnd; 
	public String building_name;
	public String roomnNumber; //房间号
	/**
	 * Amounts such as rent are kept as text, so any sum or comparison has to parse them first.
	 */
	public String rent; //租金
	public String examine; //审核状态
	public String we_order_id; //水电id
	public String pressure; //抄表id
	public String water_now_cubic_number; //当前数字
	public String water_pre_cubic_number; //上次数字
	public String water_total_cubic_number; //总数数字
	public String water_price; //水价
	public String rent_total_cost; //次末租金
	/**
	 * addtime is a separate field from add_time above; setting one does not change the other.
	 */
	public String addtime;
	public String order_style; //订单类型
	public String building_id;
	public String property_net; //宽带
	public String property_fee; //管理费
	public String payment_type; //支付方式
	public String pay_status; //支付状态
	public String m_id; 
	public String electric_price;
	public String electric_now_number;
	public String electric_total_number;
	public String electric_pre_number;
	public String water_total_money;
	public String roomId;
	public String repairId; //维修id	
	public String repairName;
	public String remarks;
	public String electric_total_money;
	/**
	 * The only numeric field; it defaults to 0 when never set.
	 */
	public int w_e_remark; 
	
	/**
	 * The accessor names keep the field's spelling, roomnNumber.
	 */
	public String getRoomnNumber() {
		return roomnNumber;
	}
	public void setRoomnNumber(String roomnNumber) {
		this.roomnNumber = roomnNumber;
	}
	public String getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}
	public String getTimeEnd() {
		return timeEnd;
	}
	public String getPay_status() {
		return pay_status;
	}
	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}
	public String getRent() {
		return rent;
	}
	public void setRent(String rent) {
		this.rent = rent;
	}
	public String getProperty_fee() {
		return property_fee;
	}
	
	public void setProperty_fee(String property_fee) {
		this.property_fee = property_fee;
	}
	public String getPressure() {
		return pressure;
	}
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	
	public String getWater_total_money() {
		return water_total_money;
	}
	public void setWater_total_money(String water_total_money) {
		this.water_total_money = water_total_money;
	}
	public String getRent_total_cost() {
		return rent_total_cost;
	}
	public void setRent_total_cost(String rent_total_cost) {
		this.rent_total_cost = rent_total_cost;
	}
	public String getProperty_net() {
		return property_net;
	}
	public void setProperty_net(String property_net) {
		this.property_net = property_net;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRepairId() {
		return repairId;
	}
	public void setRepairId(String repairId) {
		this.repairId = repairId;
	}

}
