/*
 * Drives a vertical list of the stops on one bus route and draws live bus positions on it. Each
 * row shows the stop's one-based number and name, and the selected stop is highlighted. getView
 * resets each row, then posts a BusStatusRunable to the main-thread handler to draw that row's bus
 * icon from busList and num. For the selected row it also posts a StopRunnable, which fetches the
 * buses for that stop on a background thread and writes them into three text lines. getView, the
 * click listener and both runnables share sel, busstopList, busList and num, and setBusList or
 * setData must run before rows are redrawn to show new data.
 */
package com.zaltevel.PocketQin.conveniency.bus.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.conveniency.bus.model.Bus;
import com.zaltevel.PocketQin.conveniency.bus.model.BusStop;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.XmlParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAdapter extends BaseAdapter {

	private static final String TAG = "ListAdapter";
	private LayoutInflater inflater;
	/**
	 * Row p shows stop p with the label p+1. A null or empty list gives a count of zero.
	 */
	private ArrayList<BusStop> busstopList = null;
	/**
	 * Holds only the buses that are not at stop number 1. It stays null until setBusList, and
	 * setData sets it back to null, which makes every BusStatusRunable return without drawing.
	 */
	private ArrayList<Bus> busList = null;
	private ImageClickListener selClickListener;
	/**
	 * Zero-based index of the selected row. The constructor replaces the default. A value outside
	 * the list highlights no row, and getStopName then returns "".
	 */
	private int sel = 3;
	private Integer gpsnumber; // 线路gps数量
	private Integer drivingdirection = 0; // 线路走向
	private Resources res;
	/**
	 * Count of buses at stop number 1. Only the first row uses it, to choose a multi-bus image.
	 */
	private int num = 0;

	/**
	 * selection is unboxed into sel, so a null selection throws NullPointerException. gpsnumber
	 * and drivingdirection are sent later as request parameters by StopRunnable.
	 */
	public ListAdapter(Activity activity, ArrayList<BusStop> busstoplist,
			Integer gpsnumber, Integer drivingdirection, Integer selection) {
		this.busstopList = busstoplist;
		this.gpsnumber = gpsnumber;
		this.drivingdirection = drivingdirection;
		res = activity.getResources();
		inflater = LayoutInflater.from(activity);
		selClickListener = new ImageClickListener();
		this.sel = selection;
	}

	/**
	 * Splits the buses by stop number. For stop numbers "1", "1" and "4", num becomes 2 and
	 * busList holds one bus. It does not call notifyDataSetChanged, so the rows change only on the
	 * next redraw. A non-numeric stop number throws NumberFormatException.
	 */
	public void setBusList(ArrayList<Bus> busList) {
		if (this.busList == null) {
			this.busList = new ArrayList<Bus>();
		} else {
			this.busList.clear();
		}
		num = 0;
		for (Bus bus : busList) {
			if (Integer.parseInt(bus.getStopnumber()) == 1) { // 停在起点的车只计数
				num++;
			} else {
				this.busList.add(bus);
			}
		}
	}

	/**
	 * Stored as the row view's tag, so a recycled row reuses these lookups instead of calling
	 * findViewById again.
	 */
	class ViewHolder {
		public LinearLayout layout; // 车辆信息
		public ImageView imgline; // 竖线
		public TextView img;
		public TextView imgfront; // 车头
		public TextView imgend; // 车尾
		public ImageView busimg; // 车当前位置图片
		public ImageView imgfrontLine1; // 第一条线
		public ImageView selimg; // 车站选择图标
		public ImageView imgstar;
		public TextView info; // 车站名
		public LinearLayout frontlayout;// 车头的上、中
		public TextView zuijin1;
		public TextView zuijin2;
		public TextView zuijin3;
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public int getCount() {
		if (busstopList == null || busstopList.size() <= 0)
			return 0;
		else
			return busstopList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSel() {
		return this.sel;
	}

	// 获得当前选择公交站的名称
	public String getStopName() {
		String str = "";
		if (busstopList == null || busstopList.size() <= 0) {
			return str;
		}
		if (sel >= 0 && sel < busstopList.size()) {
			str = busstopList.get(sel).getName();
		}
		return str;
	}

	/**
	 * The selected and unselected branches run first, and the first and last row rules then
	 * override them. Example with 10 stops and sel=3: rows 0–2 get the behind background with
	 * black text, row 3 is highlighted, and rows 4–9 get the front background with white text. Row
	 * 0 then replaces its number with the front layout showing "1", and row 9 shows the end marker
	 * and the line.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.busstop_name, null);
			holder = new ViewHolder();
			holder.img = (TextView) convertView.findViewById(R.id.imgView1);
			holder.info = (TextView) convertView.findViewById(R.id.textView1);
			holder.selimg = (ImageView) convertView
					.findViewById(R.id.imageselect);
			holder.imgstar = (ImageView) convertView
					.findViewById(R.id.imagestar);
			holder.imgline = (ImageView) convertView
					.findViewById(R.id.imageline);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout2);
			holder.imgfront = (TextView) convertView.findViewById(R.id.imgfront);
			holder.imgend = (TextView) convertView.findViewById(R.id.imgend);
			holder.imgfrontLine1 = (ImageView) convertView
					.findViewById(R.id.imgfrontline1);
			holder.frontlayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout4);
			holder.zuijin1 = (TextView) convertView
					.findViewById(R.id.txtzuijin1);
			holder.zuijin2 = (TextView) convertView
					.findViewById(R.id.txtzuijin2);
			holder.zuijin3 = (TextView) convertView
					.findViewById(R.id.txtzuijin3);
			holder.busimg = (ImageView) convertView.findViewById(R.id.busimage);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// 先隐藏车头、车尾和车图标
		holder.frontlayout.setVisibility(View.GONE);
		holder.imgend.setVisibility(View.GONE);
		holder.busimg.setVisibility(View.GONE);
		
		Integer id = position + 1;
		String str = id.toString();
		holder.img.setText(str);
		// The listener reads this label's text back to work out which row was tapped.
		holder.img.setOnClickListener(selClickListener);

		// 选择的车站
		if (position == sel) {
			holder.img.setVisibility(View.GONE);
			holder.selimg.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.imgline.setVisibility(View.VISIBLE);
			holder.imgstar.setVisibility(View.VISIBLE);
			// Runs each time the selected row is bound, so every redraw of that row starts a new
			// network request.
			handler.post(new StopRunnable(holder.zuijin1, holder.zuijin2,
					holder.zuijin3, this.busstopList.get(position).getName()));
		} else {
			// 未选择的车站
			if (position < sel) {
				// 选择车站之前的车站
				holder.img.setBackgroundResource(R.drawable.behind_p2);
				holder.img.setTextColor(res.getColor(R.color.black));
			}

			if (position > sel) {
				holder.img.setBackgroundResource(R.drawable.front_p2);
				holder.img.setTextColor(res.getColor(R.color.white));
			}

			holder.selimg.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
			holder.imgstar.setVisibility(View.GONE);
			holder.imgline.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
		}

		// 第一个车站，即车头处
		if (position == 0) {
			holder.img.setVisibility(View.GONE);
			holder.frontlayout.setVisibility(View.VISIBLE);
			holder.imgfront.setTextColor(res.getColor(R.color.black));
			holder.imgfront.setText(str);
		}

		// 最后一个车站，即车尾处
		if (position == (busstopList.size() - 1)) {
			holder.img.setVisibility(View.GONE);
			holder.imgline.setVisibility(View.VISIBLE);
			holder.imgend.setVisibility(View.VISIBLE);
		}

		String stopname = busstopList.get(position).getName();
		// The id is parsed to an Integer and later compared as its string form, so an id of "05"
		// only matches a bus stop number of "5". A non-numeric id throws NumberFormatException.
		Integer stopnumber = Integer.parseInt(busstopList.get(position).getId());
		holder.info.setText(stopname);
		handler.post(new BusStatusRunable(holder.busimg, gpsnumber, stopname,
				stopnumber, position));
		return convertView;
	}

	// 重新设定站点信息
	public void setData(ArrayList<BusStop> busstopList, Integer drivingdirection,
			int sel) {
		this.busstopList = busstopList;
		this.drivingdirection = drivingdirection;
		this.sel = sel;
		this.busList = null;
		this.num = 0;
	}

	/**
	 * Built per row in getView and run later on the main thread. It places at most one bus icon on
	 * a non-first row, or the count image on the first row.
	 */
	public class BusStatusRunable implements Runnable {
		private ImageView busImage; // 车的图片
		private Bus bus; // 车
		private Integer gpsnumber;
		private String stopname;
		private Integer stopnumber;
		private Integer pos; // 车站列表中的位置

		public BusStatusRunable(ImageView busImg, Integer gpsnumber,
				String stopname, Integer stopnumber, Integer position) {
			this.busImage = busImg;
			this.gpsnumber = gpsnumber;
			this.stopname = stopname;
			this.stopnumber = stopnumber;
			this.pos = position;
		}

		@Override
		public void run() {
			if (busList==null||busList.size()<=0)
				return;
			if (pos!=0) {
				// 非起点：显示停在该站的车
				for (Bus b:busList) {
					String strstopnumber = b.getStopnumber();
					if (strstopnumber.equals(stopnumber.toString())) {
						bus = b;					
						break;
					}
				}
				
				if (bus==null) {
					return;
				}
				
				// Rows after the selected stop get one bus image, and the selected stop and
				// earlier rows get the other.
				if (pos > sel) {
					busImage.setImageResource(R.drawable.miss_bus);
				} else {					
					busImage.setImageResource(R.drawable.busww);
				}
				// Status "5" pushes the icon 65 px down, "3" or "4" push it 45 px down, and any
				// other status leaves it at the top. Width 62 and the margins are in pixels.
				int topmargin = 0;
				if ("5".equals(bus.getStatus())) {
					topmargin = 65;
				} else if ("3".equals(bus.getStatus())
						|| "4".equals(bus.getStatus())) {
					topmargin = 45;
				}
				
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						62, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setMargins(15, topmargin, 15, 0);
				busImage.setLayoutParams(layout);
				busImage.setVisibility(View.VISIBLE);
			} else {
				// 起点：按停在起点的车数显示图片
				switch (num) {
				case 1:
					busImage.setImageResource(R.drawable.bus1);
					break;
				case 2:
					busImage.setImageResource(R.drawable.bus2);
					break;
				case 3:
					busImage.setImageResource(R.drawable.bus3);
					break;
				case 4:
					busImage.setImageResource(R.drawable.bus4);
					break;
				case 5:
					busImage.setImageResource(R.drawable.bus5);
					break;
				case 6:
					busImage.setImageResource(R.drawable.bus6);
					break;
				case 7:
					busImage.setImageResource(R.drawable.bus7);
					break;
				case 8:
					busImage.setImageResource(R.drawable.bus8);
					break;
				case 9:
					busImage.setImageResource(R.drawable.bus9);
					break;
				case 10:
					busImage.setImageResource(R.drawable.bus10);
					break;
				default:
					busImage.setImageResource(R.drawable.bus10);
					break;
				}
				if (num!=0) {
					// 起点有车时才显示
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							62, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setMargins(15, 25, 15, 0);
					busImage.setLayoutParams(layout);
					busImage.setVisibility(View.VISIBLE);
				}				
			}
		}
	}

	// 点击事件
	public class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			String info = (String) (txt.getText());
			int select = Integer.parseInt(info);
			select--;
			sel = select;
			notifyDataSetChanged();
		}
	}

	/**
	 * Created on the thread that builds the adapter. It is used only through post, so the
	 * runnables run on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	/**
	 * Looks up the buses for the selected stop. run starts a worker thread, and innerhandler
	 * receives the result on the thread that built this object.
	 */
	public class StopRunnable implements Runnable {
		private List<Bus> otherBusList = null;
		private TextView zuijin1View;
		private TextView zuijin2View;
		private TextView zuijin3View;
		private String stopname;

		/**
		 * Built when getView constructs this runnable, so handleMessage runs on the UI thread and
		 * may set the three TextViews.
		 */
		private Handler innerhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 10001 is the only message the worker thread sends, and it is sent once after
				// otherBusList is assigned.
				switch (msg.what) {
				case 10001:
					if (otherBusList == null || otherBusList.size() <= 0) {
						zuijin1View.setText("还未发车");
						zuijin2View.setText("还未发车");
						zuijin3View.setText("还未发车");
					} else {
						// Buses fill the lines in list order and unused lines read as not yet
						// departed. Of a list longer than three, the first three are shown.
						if (otherBusList.size() >= 3) {
							// Status codes "1" to "5" each map to a fixed label, and any other
							// code leaves an empty label. substring(3) drops the first three
							// characters of the route name and throws if the name is shorter than
							// three characters.
							String state1 = "";
							String state2 = "";
							String state3 = "";
							if ("1".equals(otherBusList.get(0).getStatus())) {
								state1 = "在途中";
							}
							if ("2".equals(otherBusList.get(0).getStatus())) {
								state1 = "即将进站";
							}
							if ("3".equals(otherBusList.get(0).getStatus())) {
								state1 = "进站";
							}
							if ("4".equals(otherBusList.get(0).getStatus())) {
								state1 = "在站点";
							}
							if ("5".equals(otherBusList.get(0).getStatus())) {
								state1 = "出站";
							}
							String busname1 = otherBusList.get(0).getRoutename()
									.substring(3);

							if ("1".equals(otherBusList.get(1).getStatus())) {
								state2 = "在途中";
							}
							if ("2".equals(otherBusList.get(1).getStatus())) {
								state2 = "即将进站";
							}
							if ("3".equals(otherBusList.get(1).getStatus())) {
								state2 = "进站";
							}
							if ("4".equals(otherBusList.get(1).getStatus())) {
								state2 = "在站点";
							}
							if ("5".equals(otherBusList.get(1).getStatus())) {
								state2 = "出站";
							}
							String busname2 = otherBusList.get(1).getRoutename()
									.substring(3);

							if ("1".equals(otherBusList.get(2).getStatus())) {
								state3 = "在途中";
							}
							if ("2".equals(otherBusList.get(2).getStatus())) {
								state3 = "即将进站";
							}
							if ("3".equals(otherBusList.get(2).getStatus())) {
								state3 = "进站";
							}
							if ("4".equals(otherBusList.get(2).getStatus())) {
								state3 = "在站点";
							}
							if ("5".equals(otherBusList.get(2).getStatus())) {
								state3 = "出站";
							}
							String busname3 = otherBusList.get(2).getRoutename()
									.substring(3);

							zuijin1View.setText(busname1 + state1);
							zuijin2View.setText(busname2 + state2);
							zuijin3View.setText(busname3 + state3);
						} else if (otherBusList.size() == 2) {
							String state1 = "";
							String state2 = "";
							if ("1".equals(otherBusList.get(0).getStatus())) {
								state1 = "在途中";
							}
							if ("2".equals(otherBusList.get(0).getStatus())) {
								state1 = "即将进站";
							}
							if ("3".equals(otherBusList.get(0).getStatus())) {
								state1 = "进站";
							}
							if ("4".equals(otherBusList.get(0).getStatus())) {
								state1 = "在站点";
							}
							if ("5".equals(otherBusList.get(0).getStatus())) {
								state1 = "出站";
							}
							String busname1 = otherBusList.get(0).getRoutename()
									.substring(3);

							if ("1".equals(otherBusList.get(1).getStatus())) {
								state2 = "在途中";
							}
							if ("2".equals(otherBusList.get(1).getStatus())) {
								state2 = "即将进站";
							}
							if ("3".equals(otherBusList.get(1).getStatus())) {
								state2 = "进站";
							}
							if ("4".equals(otherBusList.get(1).getStatus())) {
								state2 = "在站点";
							}
							if ("5".equals(otherBusList.get(1).getStatus())) {
								state2 = "出站";
							}
							String busname2 = otherBusList.get(1).getRoutename()
									.substring(3);

							zuijin1View.setText(busname1 + state1);
							zuijin2View.setText(busname2 + state2);
							zuijin3View.setText("还未发车");
						} else if (otherBusList.size() == 1) {
							String state1 = "";
							if ("1".equals(otherBusList.get(0).getStatus())) {
								state1 = "在途中";
							}
							if ("2".equals(otherBusList.get(0).getStatus())) {
								state1 = "即将进站";
							}
							if ("3".equals(otherBusList.get(0).getStatus())) {
								state1 = "进站";
							}
							if ("4".equals(otherBusList.get(0).getStatus())) {
								state1 = "在站点";
							}
							if ("5".equals(otherBusList.get(0).getStatus())) {
								state1 = "出站";
							}
							String busname1 = otherBusList.get(0).getRoutename()
									.substring(3);

							zuijin1View.setText(busname1 + state1);
							zuijin2View.setText("还未发车");
							zuijin3View.setText("还未发车");
						}
					}
					break;
				}
			}
		};

		public StopRunnable(TextView zuijin1, TextView zuijin2,
				TextView zuijin3, String stopname) {
			zuijin1View = zuijin1;
			zuijin2View = zuijin2;
			zuijin3View = zuijin3;
			this.stopname = stopname;
		}

		/**
		 * Each call starts a new thread. Results from overlapping calls can arrive in any order,
		 * and each one overwrites otherBusList.
		 */
		public void run() {
			new Thread() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					// The host can be overridden by the pocketqin.busstop.host system property.
					// Otherwise the built-in default is used.
					String url = "http://" + System.getProperty("pocketqin.busstop.host", "203.0.113.10:8080") + "/webproject/bus/busAction_getAllBusOfTheStop.do";
					params.put("gpsnumber", gpsnumber.toString());
					params.put("direction", drivingdirection.toString());
					params.put("stopname", stopname.toString());
					String xml = NetworkManager.getXMLForPost(url, params);
					// Each "item" element of the reply becomes a Bus. A null or empty result shows
					// the not-departed text on all three lines.
					otherBusList = XmlParse.getXmlList(xml, Bus.class, "item");
					innerhandler.sendEmptyMessage(10001);
				}
			}.start();
		}
	}
}
