/*
 * Binds a list of BillEntty records to rows of the bill_item layout. Each row shows room number,
 * start time, amount, building name and payment state, plus a date label and an icon chosen by the
 * record's order_style code. Tapping a row's bill_lay area opens a detail screen picked by the
 * same code. It passes the record's order_id and, for some codes, its m_id and building name as
 * Intent extras. getView reads from the list passed to the constructor each time a row is bound.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.bill.DepositHistoryActivity;
import jin.example.migj.activity.news.bill.HydropowerHistoryActivity;
import jin.example.migj.activity.news.bill.RepairBillDetailActivity;
import jin.example.migj.activity.news.bill.RoomHistoryActivity;
import jin.example.migj.entty.BillEntty;

public class BillAdapter extends BaseAdapter {
    /**
     * Widget references are instance fields rather than per-row holders, so each getView call
     * overwrites them with the views of the row being bound; they are only meaningful during that
     * call.
     */
    private TextView bill_tip, bill_startime, bill_endtime, suit, paytime, bill_money, pay_style, showTime;
    private RelativeLayout remarksLayout;
    private ImageView pay_stutas;
    private LinearLayout bill_lay;

    /**
     * Refers to the caller's list itself: the constructor replaces this initial empty list with
     * its argument.
     */
    List<BillEntty> billEntties = new ArrayList<>();
    Context context;


    public BillAdapter(Context context, List<BillEntty> billEntties) {
        this.context = context;
        this.billEntties = billEntties;

    }


    @Override
    public int getCount() {
        return billEntties.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the BillEntty; code that needs the record
        // must index billEntties itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Inflates only when no recycled row is given; a reused row keeps the texts and icon of
        // its previous item until they are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bill_item, parent, false);
        }



        // Views are looked up again on every call, because no holder is stored as the row's tag.
        bill_tip = (TextView) convertView.findViewById(R.id.bill_tip);
        bill_startime = (TextView) convertView.findViewById(R.id.bill_startime);
        bill_endtime = (TextView) convertView.findViewById(R.id.bill_endtime);
        paytime = (TextView) convertView.findViewById(R.id.paytime);
        bill_lay = (LinearLayout) convertView.findViewById(R.id.bill_lay);
        bill_money = (TextView) convertView.findViewById(R.id.bill_money);
        pay_style = (TextView) convertView.findViewById(R.id.pay_style);
        pay_stutas = (ImageView) convertView.findViewById(R.id.pay_stutas);
        showTime = (TextView) convertView.findViewById(R.id.showTime);
        remarksLayout = (RelativeLayout) convertView.findViewById(R.id.remarksLayout);
        suit = (TextView) convertView.findViewById(R.id.suit);

        String roomnNumber = billEntties.get(position).roomnNumber;
        suit.setText(roomnNumber);
        String timeStart = billEntties.get(position).timeStart;
        bill_startime.setText(timeStart);
        // Prefixes the yen sign and a space to rent_total_cost as given, without number
        // formatting, so "1200" shows as "￥ 1200".
        bill_money.setText("￥ " + billEntties.get(position).rent_total_cost);


        bill_tip.setText(billEntties.get(position).building_name);
        // Deposit bills (order_style "4") replace the building name with a fixed deposit-bill
        // title.
        if (billEntties.get(position).order_style.equals("4")) {
            bill_tip.setText("押金账单");
        }

        // Only payment_type "2" counts as paid; every other value, including an empty one, shows
        // the unpaid label.
        if (billEntties.get(position).payment_type.equals("2")) {
            pay_style.setText("已支付");
        } else {
            pay_style.setText("未支付");
        }


        //维修，押金
        String order_style = billEntties.get(position).order_style;

        // Codes "2" and "4" label the date as a charge date and get the maintenance-cost icon,
        // while all other codes label it as a billing period; code "4" then has its icon replaced
        // below.
        if (order_style.equals("2") || order_style.equals("4")) {

            showTime.setText("收费日期");
            pay_stutas.setBackgroundResource(R.mipmap.maintenancecost);


        } else {
            showTime.setText("账单周期");

        }

        //房租
        if (order_style.equals("1")) {
            pay_stutas.setBackgroundResource(R.mipmap.rent);
        }


        //水电费
        if (order_style.equals("3")) {
            pay_stutas.setBackgroundResource(R.mipmap.bill);
        }


        //押金
        if (order_style.equals("4")) {
            // Runs after the maintenance icon was set for code "4", so the deposit icon is the one
            // that stays.
            pay_stutas.setBackgroundResource(R.mipmap.cashpledge);
        }

        // A new listener is attached on each bind and reads the record by the captured position
        // only when tapped. A code outside "1" to "5" starts no screen.
        bill_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //房租
                if (billEntties.get(position).order_style.equals("1")) {
                    // Rent bills pass order_id plus the building name as the title extra.
                    context.startActivity(new Intent(context, RoomHistoryActivity.class).putExtra("order_id", billEntties.get(position).order_id)
                            .putExtra("title",billEntties.get(position).building_name)
                    );
                }
                //维修
                if (billEntties.get(position).order_style.equals("2")) {
                    // Codes "2" and "5" both open the repair detail screen with the same
                    // maintain_id and order_id extras.
                    context.startActivity(new Intent(context, RepairBillDetailActivity.class).putExtra("maintain_id", billEntties.get(position).m_id)
                            .putExtra("order_id",billEntties.get(position).order_id)
                    );
                }
                //水电
                if (billEntties.get(position).order_style.equals("3")) {
                    context.startActivity(new Intent(context, HydropowerHistoryActivity.class)
                            .putExtra("maintain_id", billEntties.get(position).m_id)
                            .putExtra("order_id", billEntties.get(position).order_id)
                            .putExtra("title",billEntties.get(position).building_name));
                }
                //押金
                if (billEntties.get(position).order_style.equals("4")) {
                    context.startActivity(new Intent(context, DepositHistoryActivity.class)
                            .putExtra("maintain_id", billEntties.get(position).m_id)
                            .putExtra("order_id", billEntties.get(position).order_id));
                }
                //维修费用账单
                if (billEntties.get(position).order_style.equals("5")) {
                    context.startActivity(new Intent(context, RepairBillDetailActivity.class).putExtra("maintain_id", billEntties.get(position).m_id)
                            .putExtra("order_id",billEntties.get(position).order_id)
                    );
                }

            }
        });


        return convertView;
    }

    public interface BillInterface {
        void billClic(int i);
    }
}
