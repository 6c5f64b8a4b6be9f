/*
 * Builds an order form from a list of jobs. Each job gets a row with its image, name, friend
 * count, unit price, an editable quantity starting at 1 and a row total; below the rows are the
 * carriage, a grand total, and inputs for buyer, phone, area, address and comment. Each row keeps
 * its holder and job as view tags, and both the totals and the submitted order are recomputed by
 * walking the container's children and reading those tags. Setters store values in fields and
 * update views only once they exist, so onCreateView reapplies the jobs, area and carriage. Commit
 * validates the input into an OrderData, and tapping province or city asks another listener to
 * choose the area.
 */
package com.android.yinweidao.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yinweidao.R;
import com.android.yinweidao.constant.CityInfo;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.MathUtil;
import com.android.yinweidao.util.StringUtil;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InputOrderInfo extends BaseFragment {
    private LinearLayout orderItemContainer = null;
    private TextView tvCarriage = null;
    private TextView tvOrderSum = null;
    private EditText etBuyerName = null;
    private TextView tvProvince = null;
    private TextView tvCity = null;
    private EditText etAddress = null;
    private EditText etPhone = null;
    private EditText etComment = null;
    private Button btnCommit = null;

    /**
     * Starts at -1 so the dimension is read only once, in onCreate; row images are loaded at this
     * target width.
     */
    private int calendarImageWidth = -1;
    /**
     * Initial quantity shown in every new row.
     */
    private int num = 1;
    /**
     * Read from an integer resource and used as the precision for both MathUtil.round and
     * StringUtil.format, so the shown amounts and the computed amounts use the same number of
     * places.
     */
    private int accuracy = 0;
    private double carriage = 0;
    private CityInfo province = null;
    private CityInfo city = null;
    private List<LIJob> data;
    private View.OnClickListener lSetArea = null;
    private OnRequestSettingAreaListener lRequestSetArea = null;
    private OnCommitResultListener lCommit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (calendarImageWidth < 0) {
            calendarImageWidth = getResources().getDimensionPixelSize(
                    R.dimen.order_info_calendar_width);
        }
        accuracy = getResInt(R.integer.accuracy);
        // Shared by both area labels; it passes the currently stored province and city, either of
        // which may be null.
        lSetArea = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lRequestSetArea != null) {
                    lRequestSetArea
                            .onRequestSettingArea(province, city);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.form_order,
                null);
        orderItemContainer = (LinearLayout) contentView
                .findViewById(R.id.list_calendar);
        tvCarriage = (TextView) contentView.findViewById(R.id.tv_carriage);
        tvOrderSum = (TextView) contentView.findViewById(R.id.tv_order_sum);
        etBuyerName = (EditText) contentView
                .findViewById(R.id.et_order_buyer_name);
        tvProvince = (TextView) contentView.findViewById(R.id.tv_province);
        tvCity = (TextView) contentView.findViewById(R.id.tv_city);
        etAddress = (EditText) contentView.findViewById(R.id.et_address);
        etPhone = (EditText) contentView.findViewById(R.id.et_order_phone);
        etComment = (EditText) contentView.findViewById(R.id.et_order_comment);
        btnCommit = (Button) contentView.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getOrderData returns null after a failed check, so the commit listener receives
                // only orders that passed validation.
                OrderData data = getOrderData();
                if (data != null) {
                    if (lCommit != null) {
                        lCommit.onCommitResult(data);
                    }
                }
            }
        });
        // 初始化省市选项
        setProvince(province);
        setCity(city);
        tvProvince.setOnClickListener(lSetArea);
        tvCity.setOnClickListener(lSetArea);
        tvCarriage.setText(getResString(R.string.order_money_type)
                + StringUtil.format(carriage, accuracy));
        // Rebuilds the rows from the jobs stored by setJobs, which may have been called before the
        // container existed.
        clearJobs();
        addJobs(data);
        tvOrderSum.setText(getResString(R.string.order_money_type)
                + StringUtil.format(caculate(), accuracy));
        return contentView;
    }

    public void setJobs(List<LIJob> jobs) {
        this.data = jobs;
        clearJobs();
        addJobs(jobs);
        // tvOrderSum is assigned in the same onCreateView as the container, so this check also
        // keeps caculate, which reads the container directly, from running before the view exists.
        if (tvOrderSum != null) {
            tvOrderSum.setText(getResString(R.string.order_money_type)
                    + StringUtil.format(caculate(), accuracy));
        }
    }

    /**
     * 清空日历
     */
    protected void clearJobs() {
        if (orderItemContainer != null) {
            orderItemContainer.removeAllViews();
        }
    }

    /**
     * 添加具体日历
     */
    public void addJob(final LIJob item, boolean showBottomEdge) {
        // A null job or a missing container does nothing here; only jobs passed through setJobs
        // are kept in data for onCreateView to add later.
        if (item != null && orderItemContainer != null) {
            View contentView = View.inflate(getActivity(),
                    R.layout.item_order_info_input, null);
            // 将View分析成句柄
            final ViewHolder holder = new ViewHolder();
            holder.ivImage = (ImageView) contentView.findViewById(R.id.iv_image);
            holder.tvName = (TextView) contentView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) contentView.findViewById(R.id.tv_price);
            holder.tvFriendNum = (TextView) contentView
                    .findViewById(R.id.tv_friend_num);
            holder.etOrderNum = (EditText) contentView
                    .findViewById(R.id.et_order_num);
            holder.tvPartSum = (TextView) contentView
                    .findViewById(R.id.tv_part_sum);
            holder.vEdge = contentView.findViewById(R.id.v_bottom_edge);

            // The holder and job are attached as tags; caculate and getOrderData read them back to
            // price each row and to build order items.
            contentView.setTag(R.id.tag_id_holder, holder);
            contentView.setTag(R.id.tag_id_data, item);
            AQuery aq = new AQuery(contentView);
            aq.id(holder.ivImage).image(item.getFdURL(), false, true,
                    calendarImageWidth, 0);
            aq.id(holder.tvName).text(item.getFdName());
            aq.id(holder.tvFriendNum).text(
                    item.getFriendNumbers() + getResString(R.string.order_detail_friend_unit));
            aq.id(holder.tvPrice).text(
                    getResString(R.string.order_money_type)
                            + StringUtil.format(item.getPrice(), accuracy));
            aq.id(holder.etOrderNum).text(String.valueOf(num));
            aq.id(holder.tvPartSum).text(
                    getResString(R.string.order_money_type)
                            + StringUtil.format(
                            caculatePartSum(num, item.getPrice()),
                            accuracy));
            holder.etOrderNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // This local num shadows the field and holds the edited quantity. Empty or
                    // non-numeric text counts as 0, so the row total becomes 0.
                    int num = getIntFromEditText(holder.etOrderNum);
                    double sum = caculatePartSum(num, item.getPrice());
                    holder.tvPartSum.setText(getResString(R.string.order_money_type)
                            + StringUtil.format(sum, accuracy)
                    );
                    // The grand total is recomputed from every row, not just this one.
                    tvOrderSum.setText(getResString(R.string.order_money_type)
                            + StringUtil.format(caculate(), accuracy));
                }
            });
            // 设置底部分割线可见性
            holder.vEdge.setVisibility(showBottomEdge ? View.VISIBLE : View.INVISIBLE);
            orderItemContainer.addView(contentView);
        }
    }

    private class ViewHolder {
        public ImageView ivImage = null;
        public TextView tvName = null;
        public TextView tvFriendNum = null;
        public TextView tvPrice = null;
        public EditText etOrderNum = null;
        public TextView tvPartSum = null;
        public View vEdge = null;
    }

    /**
     * Empty text gives 0. Text that Integer.valueOf cannot parse, such as letters or a value
     * beyond int range, logs the exception and also gives 0. A leading minus is parsed, so "-3"
     * gives -3.
     */
    public int getIntFromEditText(EditText et) {
        int num = 0;
        String sNum = et.getText().toString();
        if (TextUtils.isEmpty(sNum)) {
            num = 0;
        } else {
            try {
                num = Integer.valueOf(sNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 添加多天日历
     */
    public void addJobs(List<LIJob> jobs) {
        // Every job except the last gets a bottom divider: three jobs give edges true, true,
        // false.
        int count = ListUtil.getSize(jobs);
        if (count > 0 && orderItemContainer != null) {
            LIJob item;
            for (int i = 0; i < count; i++) {
                item = jobs.get(i);
                addJob(item, i < count - 1);
            }
        }
    }

    /**
     * 计算分项总价
     *
     * @param price
     *            单价
     * @param num
     *            数量
     * @return 合计
     */
    public double caculatePartSum(int num, double price) {
        // Multiplies first and then rounds to accuracy places; with accuracy 2, 3 × 12.5 gives
        // 37.5.
        return MathUtil.round(num * price, accuracy);
    }

    /**
     * 计算订单总价
     *
     * @return 合计
     */
    public double caculate() {
        // Adds the rounded row totals of all rows now in the container, reading each quantity from
        // its input, then adds the carriage. For example, rows of 2 × 10 and 1 × 5.5 with carriage
        // 8 give 33.5. The container must already exist.
        double sum = 0;
        int count = orderItemContainer.getChildCount();
        View child;
        ViewHolder holder;
        LIJob item;
        double partSum;
        for (int i = 0; i < count; i++) {
            child = orderItemContainer.getChildAt(i);
            holder = (ViewHolder) child.getTag(R.id.tag_id_holder);
            item = (LIJob) child.getTag(R.id.tag_id_data);
            partSum = caculatePartSum(getIntFromEditText(holder.etOrderNum),
                    item.getPrice());
            sum += partSum;
        }
        return carriage + sum;
    }

    /**
     * 设置邮费
     *
     * @param carriage
     *            邮费
     */
    public void setCarriage(double carriage) {
        // Stored before the view checks so onCreateView can show it later.
        this.carriage = carriage;
        // 显示运费和订单总价
        if (tvCarriage != null) {
            tvCarriage.setText(getResString(R.string.order_money_type)
                    + StringUtil.format(carriage, accuracy));
        }
        if (tvOrderSum != null) {
            tvOrderSum.setText(getResString(R.string.order_money_type)
                    + StringUtil.format(caculate(), accuracy));
        }
    }

    public void setProvince(CityInfo province) {
        this.province = province;
        if (tvProvince != null) {
            // A null area shows the placeholder label in place of a name.
            if (province == null) {
                tvProvince.setText(R.string.order_label_province);
            } else {
                tvProvince.setText(province.getFdName());
            }
        }
    }

    public void setCity(CityInfo city) {
        this.city = city;
        if (tvCity != null) {
            if (city == null) {
                tvCity.setText(R.string.order_label_city);
            } else {
                tvCity.setText(city.getFdName());
            }
        }
    }

    public void setOnRequestSettingAreaListener(OnRequestSettingAreaListener l) {
        lRequestSetArea = l;
    }

    public void setOnCommitResultListener(OnCommitResultListener l) {
        lCommit = l;
    }

    public interface OnRequestSettingAreaListener {
        public void onRequestSettingArea(CityInfo province, CityInfo city);
    }

    public interface OnCommitResultListener {
        public void onCommitResult(OrderData data);
    }

    /**
     * 获取下单所需的数据
     */
    public OrderData getOrderData() {
        OrderData data = null;
        // The checks run in this order: buyer name, phone via StringUtil.isPhone, then province,
        // city and address. The first failure shows a long toast and returns null.
        String buyerName = etBuyerName.getText().toString();
        if (TextUtils.isEmpty(buyerName)) {
            showToast(R.string.tips_wrong_buyer_name,
                    Toast.LENGTH_LONG);
            return null;
        }
        String phone = etPhone.getText().toString();
        if (!StringUtil.isPhone(phone)) {
            showToast(R.string.tips_wrong_phone, Toast.LENGTH_LONG);
            return null;
        }
        String address = etAddress.getText().toString();
        if (province == null || city == null
                || TextUtils.isEmpty(address)) {
            showToast(R.string.tips_please_set_area, Toast.LENGTH_LONG);
            return null;
        }

        data = new OrderData();
        data.buyer = buyerName;
        data.phone = phone;
        // Province and city are sent as their ids converted to strings, not as their display
        // names.
        data.province = String.valueOf(province.getId());
        data.city = String.valueOf(city.getId());
        data.address = address;
        data.comment = etComment.getText().toString();
        data.orders = new ArrayList<OrderData.OrderItem>();
        int count = orderItemContainer.getChildCount();
        View child;
        EditText etNum;
        int num;
        for (int i = 0; i < count; i++) {
            child = orderItemContainer.getChildAt(i);
            etNum = (EditText) child.findViewById(R.id.et_order_num);
            num = getIntFromEditText(etNum);
            // Rows with a quantity of 0 or less, including empty or unparsable input, are left out
            // of the order.
            if (num > 0) {
                OrderData.OrderItem item = new OrderData.OrderItem();
                LIJob job = (LIJob) child.getTag(R.id.tag_id_data);
                item.num = num;
                item.taskId = job.getId();
                item.templateId = job.getPid();
                data.orders.add(item);
            }
        }
        // If every row was left out, the method returns null without a toast, so pressing commit
        // does nothing.
        if (ListUtil.getSize(data.orders) <= 0) {
            return null;
        }

        return data;
    }

    /**
     * Request body for an order. Gson uses the SerializedName keys, and unannotated fields keep
     * their Java names. userId and addressId are not filled by getOrderData.
     */
    public static class OrderData {
        @SerializedName("uid")
        public String userId;
        @SerializedName("addressid")
        public String addressId;
        @SerializedName("client")
        public String buyer;
        public String phone;
        public String province;
        public String city;
        @SerializedName("location")
        public String address;
        @SerializedName("description")
        public String comment;
        @SerializedName("info")
        public List<OrderItem> orders;

        @Override
        public String toString() {
            // Serializes all fields to a JSON string using the SerializedName keys.
            return new Gson().toJson(this, OrderData.class);
        }

        /**
         * One line of the order: the job's id as coopid, its pid as pid and the quantity as cnt.
         */
        public static class OrderItem {
            @SerializedName("coopid")
            public String taskId;
            @SerializedName("pid")
            public String templateId;
            @SerializedName("cnt")
            public int num;
        }
    }
}
