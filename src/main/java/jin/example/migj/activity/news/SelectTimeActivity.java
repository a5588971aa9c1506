/*
 * Lets the user pick a booking day on three numeric wheels (year, month, day) and a time slot from
 * a scrolling list, then returns both to the caller. onCreate starts an asynchronous request for
 * available slots before building the views. The reply is parsed in a callback, stored in listTime
 * and mTimeList, and handed to the main thread through handler message 100, which fills the slot
 * list. The wheel listener keeps the day wheel's range in step with the chosen year and month and
 * rewrites mDayText and mTime. On confirm, mTime is compared with today and the choice goes back
 * through setResult.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.timepicker.CalenderUtil;
import jin.example.migj.timepicker.NumericWheelAdapter;
import jin.example.migj.timepicker.OnWheelChangedListener;
import jin.example.migj.timepicker.Util;
import jin.example.migj.timepicker.WheelView;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.PickerScrollView;
import jin.example.migj.view.Pickers;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTimeActivity extends Activity implements OnWheelChangedListener,
		View.OnClickListener {

	private PickerScrollView pickerscrlllview;
	private TextView mDayText, mTimeText;
	private TextView mCancleBtn, mSureBtn;
	private WheelView mWheelView1, mWheelView2, mWheelView3;
	/**
	 * Slot entries shown by pickerscrlllview; built in the request callback from listTime and null
	 * until a reply is parsed.
	 */
	private List<Pickers> mTimeList;
	/** 日期布局的偏移位置 **/
	private int Index1, Index2, Index3;
	/** 年月日的值 **/
	private int[] data1, data2, data3;
	/**
	 * Passed to all three wheels, so scrolling past the last value wraps round to the first.
	 */
	private boolean isCyclic = true;
	/**
	 * Chosen date as yyyyMMdd digits without separators, written by initView and onChanged and
	 * compared with today in onClick.
	 */
	private String mTime;
	/** 获取到的预约时间 **/
	private List<String> listTime = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttime);
		getTime();
		initView();
	}

	/**
	 * Keeps mTimeText in step with the slot under the picker's selection; onClick reads the chosen
	 * slot back from that text view.
	 */
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

		@Override
		public void onSelect(Pickers pickers) {
			String showConetnt = pickers.getShowConetnt();
			mTimeText.setText(showConetnt);
		}
	};

	private void initView() {
		pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
		pickerscrlllview.setOnSelectListener(pickerListener);
		mDayText = (TextView) findViewById(R.id.dayText);
		mTimeText = (TextView) findViewById(R.id.timeText);
		mCancleBtn = (TextView) findViewById(R.id.cancleBtn);
		mSureBtn = (TextView) findViewById(R.id.sureBtn);
		mWheelView1 = (WheelView) findViewById(R.id.roll_time_wheelview_1);
		mWheelView2 = (WheelView) findViewById(R.id.roll_time_wheelview_2);
		mWheelView3 = (WheelView) findViewById(R.id.roll_time_wheelview_3);

		// Wheel text size is taken in pixels, so 16dp is converted for the screen density.
		mWheelView1.TEXT_SIZE = Util.Dp2Px(this, 16);
		mWheelView2.TEXT_SIZE = Util.Dp2Px(this, 16);
		mWheelView3.TEXT_SIZE = Util.Dp2Px(this, 16);

		// Fills data1..data3 and Index1..Index3 before the wheels read them; a wheel whose range
		// array stayed null keeps its layout visibility and gets no adapter.
		setYearMonthDay();
		if (data1 != null) {
			mWheelView1.setVisibility(View.VISIBLE);
			mWheelView1.setAdapter(new NumericWheelAdapter(data1[0], data1[1]));
			mWheelView1.setCyclic(isCyclic);
			mWheelView1.setCurrentItem(Index1);
		}
		if (data2 != null) {
			mWheelView2.setVisibility(View.VISIBLE);
			mWheelView2.setAdapter(new NumericWheelAdapter(data2[0], data2[1]));
			mWheelView2.setCyclic(isCyclic);
			mWheelView2.setCurrentItem(Index2);
		}
		if (data3 != null) {
			mWheelView3.setVisibility(View.VISIBLE);
			mWheelView3.setAdapter(new NumericWheelAdapter(data3[0], data3[1]));
			mWheelView3.setCyclic(isCyclic);
			mWheelView3.setCurrentItem(Index3);
		}
		mWheelView1.addChangingListener(this);
		mWheelView2.addChangingListener(this);
		mWheelView3.addChangingListener(this);

		mCancleBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);

		// The date label starts at today with zero-padded month and day, e.g. 7 March gives 03 and
		// 07, independent of the wheel positions worked out above.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		String month1;
		String day1;
		if (month < 10) {
			month1 = "0" + month;
		} else {
			month1 = "" + month;
		}

		if (day < 10) {
			day1 = "0" + day;
		} else {
			day1 = "" + day;
		}
		mDayText.setText(year + "-" + month1 + "-" + day1);
		mTime = year + month1 + day1;
	}

	/**
	 * Works out each wheel's range and starting index from today's date. The year wheel runs from
	 * this year to five years on, starting at index 0. For a day inside the month, the month index
	 * is today's month minus one and the day index is today's day minus one; e.g. the 15th of
	 * March gives month index 2 and day 15 at index 14, with a 1..31 day range.
	 */
	private void setYearMonthDay() {
		int[] year = null;
		int[] month = null;
		int[] day = null;
		int indexY, indexM, indexD;

		indexY = Integer.parseInt("0");
		// 循环显示年
		year = new int[] {
				Integer.parseInt(Util.getTodayYearTime()),
				Integer.parseInt(Util.getTodayYearTime()) + 5 };
		int toMonth = Integer.parseInt(Util.getMonth());
		indexM = Integer.parseInt(Util.getMonth());
		// 循环显示月
		month = new int[] { 1, 12 };
		// 循环显示时间
		int Slect_day = Integer.parseInt(Util.getDay());
		indexD = Slect_day;
		int maxday = 31;
		if (toMonth == 1 || toMonth == 3 || toMonth == 5 || toMonth == 7
				|| toMonth == 8 || toMonth == 10 || toMonth == 12) {
			// On the 31st the month index is left at today's month number, which as a zero-based
			// index selects the following month; if that month has 30 days, the day range becomes
			// 1..30 and indexD is set to 0.
			if (Slect_day == 31) {
				indexM = Integer.parseInt(Util.getMonth());
				if ((Integer.parseInt(Util.getMonth()) + 1) == 4
						|| (Integer.parseInt(Util.getMonth()) + 1) == 6
						|| (Integer.parseInt(Util.getMonth()) + 1) == 9
						|| (Integer.parseInt(Util.getMonth()) + 1) == 11) {
					indexD = 0;
					maxday = 30;
				}
			} else {
				indexM = Integer.parseInt(Util.getMonth()) - 1;
			}
		}
		// For 30-day months, the 30th likewise moves the month index to the next month with indexD
		// 0; any other day keeps a 1..30 range.
		if (toMonth == 4 || toMonth == 6 || toMonth == 9 || toMonth == 11) {
			if (Slect_day == 30) {
				indexM = Integer.parseInt(Util.getMonth());
				indexD = 0;
			} else {
				indexM = Integer.parseInt(Util.getMonth()) - 1;

				maxday = 30;
			}
		}
		// February uses the Gregorian leap rule, divisible by 4 but not by 100, or divisible by
		// 400; e.g. a year divisible by 400 gives a 1..29 range, one divisible by 100 but not 400
		// gives 1..28.
		if (toMonth == 2) {
			int selectYear = Integer.parseInt(Util.getTodayYearTime());
			if (((selectYear % 4 == 0) && selectYear % 100 != 0)
					|| selectYear % 400 == 0) {
				if (Slect_day == 29) {
					indexM = Integer.parseInt(Util.getMonth());
					indexD = 0;

				} else {
					indexM = Integer.parseInt(Util.getMonth()) - 1;
					maxday = 29;
				}
			} else {
				if (Slect_day == 28) {
					indexM = Integer.parseInt(Util.getMonth());
					indexD = 0;
				} else {
					indexM = Integer.parseInt(Util.getMonth()) - 1;
					maxday = 28;
				}
			}
		}
		day = new int[] { 1, maxday };

		// 日数转为从0开始的下标
		SetData(year, indexY, month, indexM, day, indexD - 1);
	}

	/**
	 * Runs on every wheel step. A change on the year or month wheel rebuilds the day wheel with
	 * that month's length from CalenderUtil and pulls the day back into range; e.g. with the month
	 * wheel at item 1 (February) in a non-leap year, day is 28 and a day wheel at item 30 moves to
	 * item 27. The date text and mTime are then rebuilt from all three wheels.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// 如果是年份或月份滚动，则将新的月份的天数更新生成
		String str = null;
		if (wheel == mWheelView1 && mWheelView1 != null) {
			int day = CalenderUtil.getDaysByYearMonth(data1[0]
					+ mWheelView1.getCurrentItem(), mWheelView2
					.getCurrentItem() + 1);
			mWheelView3.setAdapter(new NumericWheelAdapter(1, day));
			int currentItem = mWheelView3.getCurrentItem();
			if (currentItem > day - 1) {
				mWheelView3.setCurrentItem(day - 1);
			}
		}
		if (wheel == mWheelView2 && mWheelView2 != null) {
			int day = CalenderUtil.getDaysByYearMonth(data1[0]
					+ mWheelView1.getCurrentItem(), mWheelView2
					.getCurrentItem() + 1);
			mWheelView3.setAdapter(new NumericWheelAdapter(1, day));
			int currentItem = mWheelView3.getCurrentItem();
			if (currentItem > day - 1) {
				mWheelView3.setCurrentItem(day - 1);
			}
		}
		if (wheel == mWheelView3) {
		}

		// Each value is its range start plus the wheel offset, and a missing range gives 0; the
		// day range starts at 1 here and in the rebuilt adapter, so item 0 means day 1.
		int aa_year = (data1 == null) ? 0 : data1[0]
				+ mWheelView1.getCurrentItem();
		int aa_month = (data2 == null) ? 0 : data2[0]
				+ mWheelView2.getCurrentItem();
		int aa_day = (data3 == null) ? 0 : data3[0]
				+ mWheelView3.getCurrentItem();

		String month = "";
		String day = "";
		if (aa_month < 10) {
			month = "0" + aa_month;
		} else {
			month = aa_month + "";
		}

		if (aa_day < 10) {
			day = "0" + aa_day;
		} else {
			day = aa_day + "";
		}
		str = aa_year + "-" + month + "-" + day;
		mTime = aa_year + month + day;
		mDayText.setText(str);

	}

	/**
	 * Only stores ranges and indices; initView reads them afterwards, so calling this later does
	 * not move wheels already built.
	 */
	public void SetData(int[] year, int year_index, int[] month,
			int month_index, int[] day, int day_index) {
		Index1 = year_index;
		Index2 = month_index;
		Index3 = day_index;
		data1 = year;
		data2 = month;
		data3 = day;
	}

	/**
	 * 获取到预约时间
	 */
	public void getTime() {
		// The body is form-encoded from the stored user id and token, each defaulting to an empty
		// string.
		String str = "user_id=" + SharedPreferencesMgr.getString("id", "")
				+ "&token="
				+ SharedPreferencesMgr.getString("token", "");
		try {
			String str_path = "https://admin.example/api/Newmaintenance/reservation_info";
			// getTime returns before the reply arrives; the callback only fills listTime and
			// mTimeList and leaves view updates to handler through message 100.
			HttpUtils.doPostAsyn(str_path, str, handler,
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							// A result that is not valid JSON is treated as encrypted and
							// decrypted first. If decryption fails, the reply is dropped.
							if (!Constants.isJSONValid(result)) {
								try {
									AESCrypt aes = new AESCrypt();
									result = aes.decrypt(result);
								} catch (Exception e) {
									e.printStackTrace();
									result = null;
									return;
								}
							}
							JSONObject reservation_infoJSON;
							try {
								reservation_infoJSON = new JSONObject(result);
								System.out
										.println("返回的时间：" + result);
								if (reservation_infoJSON != null) {
									JSONObject content = reservation_infoJSON
											.optJSONObject("content");
									String time = content == null ? "" : content
											.optString("period");
									// Drops the first and last character of the period, then of
									// each comma-split item. For example, ["a","b"] yields a and
									// b; an empty or missing period ("[]" or "") yields no slot.
									if (time.length() > 2) {
										time = time.substring(1, time.length() - 1);
										String[] str = time.split(",");
										for (int i = 0; i < str.length; i++) {
											String itemTime = str[i];
											itemTime = itemTime.substring(1,
													itemTime.length() - 1);
											listTime.add(itemTime);
										}
									}
									// listTime is only appended to, so mTimeList is rebuilt from
									// every slot collected so far, one entry per slot.
									mTimeList = new ArrayList<Pickers>();
									for (int i = 0; i < listTime.size(); i++) {
										mTimeList.add(new Pickers(listTime
												.get(i), "", 0));
									}

									Message msg = new Message();
									msg.what = 100;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage may touch views. Message 100
	 * shows the first slot in mTimeText and loads all slots into the picker with the first one
	 * selected; other codes are ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {

			case 100:
				if (listTime.size() > 0) {

					mTimeText.setText(listTime.get(0));

				}
				if (mTimeList != null) {
					pickerscrlllview.setData(mTimeList);
					pickerscrlllview.setSelected(0);
				}
				break;
			}
		};
	};

	/**
	 * Confirm first requires both labels to be non-empty, then builds today as yyyyMMdd with the
	 * same zero padding as mTime.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancleBtn:
			finish();
			break;
		case R.id.sureBtn:
			String day = mDayText.getText().toString();
			String time = mTimeText.getText().toString();
			if (TextUtils.isEmpty(day)) {
				Toast.makeText(this, "日期不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(time)) {
				Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			String month;
			String day1;
			Calendar c = Calendar.getInstance();
			int yearMatch = c.get(Calendar.YEAR);
			int monthMatch = c.get(Calendar.MONTH) + 1;
			int dayMatch = c.get(Calendar.DATE);

			if (monthMatch < 10) {
				month = "0" + monthMatch;
			} else {
				month = "" + monthMatch;
			}

			if (dayMatch < 10) {
				day1 = "0" + dayMatch;
			} else {
				day1 = "" + dayMatch;
			}

			String date = yearMatch + month + day1;
			// A result of -1 rejects the choice as earlier than today; otherwise the yyyy-MM-dd
			// label and the slot text go back as extras day and time with RESULT_OK.
			int result = Util.compare_date(mTime, date);
			if (result == -1) {
				Toast.makeText(this, "预约日期不能小于当前日期", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("day", day);
			intent.putExtra("time", time);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
