/*
 * Holds one room record, with its building, layout, rent, lock, lease, tenant and repair details,
 * mostly as public String fields that callers may read directly or through getters and setters.
 * RepairedAdapter reads repairedName, repairDay and orderNumber from it, and toString joins the
 * building name and room number for display. It implements Serializable, and its image list starts
 * empty rather than null.
 */
package jin.example.migj.entty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomEntty implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * roomIds and roomIdS differ only in letter case and are two separate fields with separate
	 * accessors; roomId below is a third, held as an int.
	 */
	public String roomIds;
	public String roomIdS;
	public int roomId;
	public String roomNum;//房间号
	public String roomType;//房间类型
	public String roomMj;//房间面积
	public String roomRent;//房间租金
	public String roomPeiz;//配置
	public String blue_key; //密码key
	public String lock_type; //锁类型
	public String user_code;
	public String desces;//房间简介
	
	/**
	 * maintainId is the only private field, so it can be reached only through getMaintainId and
	 * setMaintainId.
	 */
	private String maintainId; //维修的id
	public String add_time; //创建时间
	/**
	 * suites_code and suiteCodes are two separate fields, each with its own getter and setter.
	 */
	public String suites_code;//单元号
	public String suites_layer;//层数
	public String pressure; //租户月度用水用电抄表id
	public String edittime; //修改时间
	/**
	 * The lease start and end times are held as text, so ordering them by date needs parsing.
	 */
	public String lease_start_time; //租赁期开始时间
	public String lease_end_time; //租赁期结束时间
	/**
	 * Starting with an empty ArrayList means getImagelist returns a usable list until setImagelist
	 * is given null.
	 */
	public List<RoomImgaeEntty> imagelist=new ArrayList<RoomImgaeEntty>();
	public String building_code;
	/**
	 * blue_mac has no accessor pair, so it is read and written only as a public field.
	 */
	public String blue_mac; //蓝牙锁
	public String building_pwd; //楼栋码
	public String roomCy;
	public String roomYa;
	public String suiteCodes;
	
	public String nextPay;
	/**
	 * repairedName, repairDay and orderNumber are the values RepairedAdapter shows in its rows; it
	 * skips any that are null or empty.
	 */
	public String repairedName;
	public String repairDay;
	public String buildingAddress;
	public String buildingNumber;
	public String name;
	public String mobile;
	public String tenant_user_id;
	public String buildingName;
	/**
	 * is_auth is held as text, not as a boolean.
	 */
	public String is_auth;

	public String orderNumber;
	
	
	/**
	 * Unlike the other ids, roomId is returned as an int and defaults to 0 when never set.
	 */
	public int getRoomId() {
		return roomId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public String getRoomIds() {
		return roomIds;
	}
	public void setRoomIds(String roomIds) {
		this.roomIds = roomIds;
	}
	public String getRoomIdS() {
		return roomIdS;
	}
	public void setRoomIdS(String roomIdS) {
		this.roomIdS = roomIdS;
	}
	public String getRoomNum() {
		return roomNum;
	}
	public String getRoomYa() {
		return roomYa;
	}
	public void setRoomYa(String roomYa) {
		this.roomYa = roomYa;
	}
	public String getRoomCy() {
		return roomCy;
	}
	public void setRoomCy(String roomCy) {
		this.roomCy = roomCy;
	}
	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getRoomMj() {
		return roomMj;
	}
	public void setRoomMj(String roomMj) {
		this.roomMj = roomMj;
	}
	public String getRoomRent() {
		return roomRent;
	}
	public void setRoomRent(String roomRent) {
		this.roomRent = roomRent;
	}
	public String getRoomPeiz() {
		return roomPeiz;
	}
	public void setRoomPeiz(String roomPeiz) {
		this.roomPeiz = roomPeiz;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getSuites_code() {
		return suites_code;
	}
	public void setSuites_code(String suites_code) {
		this.suites_code = suites_code;
	}
	public String getPressure() {
		return pressure;
	}
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	public String getEdittime() {
		return edittime;
	}
	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}
	public String getLease_start_time() {
		return lease_start_time;
	}
	public void setLease_start_time(String lease_start_time) {
		this.lease_start_time = lease_start_time;
	}
	public String getLease_end_time() {
		return lease_end_time;
	}
	public void setLease_end_time(String lease_end_time) {
		this.lease_end_time = lease_end_time;
	}
	/**
	 * The list is returned as is, so changes made through it change this entry's images.
	 */
	public List<RoomImgaeEntty> getImagelist() {
		return imagelist;
	}
	public void setImagelist(List<RoomImgaeEntty> imagelist) {
		this.imagelist = imagelist;
	}
	
	
	public String getDesces() {
		return desces;
	}
	public void setDesces(String desces) {
		this.desces = desces;
	}
	public String getTenant_user_id() {
		return tenant_user_id;
	}
	public void setTenant_user_id(String tenant_user_id) {
		this.tenant_user_id = tenant_user_id;
	}
	public String getSuites_layer() {
		return suites_layer;
	}
	public void setSuites_layer(String suites_layer) {
		this.suites_layer = suites_layer;
	}
	/**
	 * buildingId is declared below its accessors; Java allows field declarations anywhere in the
	 * class body.
	 */
	public String getBuildingId() {
		return buildingId;
	}
	
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	public String buildingId;
	public String getBuildingAddress() {
		return buildingAddress;
	}
	public void setBuildingAddress(String buildingAddress) {
		this.buildingAddress = buildingAddress;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public String getBuildingNumber() {
		return buildingNumber;
	}
	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}
	/**
	 * landlord_user_id is likewise declared after its accessors.
	 */
	public String getLandlord_user_id() {
		return landlord_user_id;
	}
	public void setLandlord_user_id(String landlord_user_id) {
		this.landlord_user_id = landlord_user_id;
	}
	public String landlord_user_id;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNextPay() {
		return nextPay;
	}
	public void setNextPay(String nextPay) {
		this.nextPay = nextPay;
	}
	public String getSuiteCodes() {
		return suiteCodes;
	}
	public void setSuiteCodes(String suiteCodes) {
		this.suiteCodes = suiteCodes;
	}
	public String getRepairedName() {
		return repairedName;
	}
	public void setRepairedName(String repairedName) {
		this.repairedName = repairedName;
	}
	public String getRepairDay() {
		return repairDay;
	}
	public void setRepairDay(String repairDay) {
		this.repairDay = repairDay;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getMaintainId() {
		return maintainId;
	}
	public void setMaintainId(String maintainId) {
		this.maintainId = maintainId;
	}
	public String getBlue_key() {
		return blue_key;
	}
	public void setBlue_key(String blue_key) {
		this.blue_key = blue_key;
	}
	public String getBuilding_pwd() {
		return building_pwd;
	}
	public void setBuilding_pwd(String building_pwd) {
		this.building_pwd = building_pwd;
	}
	public String getBuilding_code() {
		return building_code;
	}
	public void setBuilding_code(String building_code) {
		this.building_code = building_code;
	}
	/**
	 * Returns the fixed serialization id, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	/** 下拉列表中显示：楼栋名+房间号 */
	@Override
	public String toString() {
		// Concatenates with no separator, and a null part turns into the text null; for building
		// name "A" and room number "301" the result is "A301", and with no building name it is
		// "null301".
		return getBuildingName() + getRoomNum();
	}
}
