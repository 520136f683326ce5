/*
 * Lets the user filter by car class, transmission and price range, and hands the choices back to
 * the calling screen as result code 1. There are five car-type tiles, each with a label, an icon
 * and a checkbox. A tap on a tile goes through widgetClick to updateCarTypeSelection, which sets
 * all five tiles at once, so a tap leaves at most one of them checked. The auto and manual
 * checkboxes clear each other. The slider listener only records the two thumb indices. Codes are
 * computed from the current widgets only when the confirm button is pressed. The back key returns
 * whatever that last computation stored, and the menu action resets the widgets to their defaults.
 */
package cn.zaldarix.app.activity.divid;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.SeekBarPressure;
import cn.zaldarix.dada.R;

public class DividTimeSelectedActivity extends BaseActivity {

    /**
     * Each tile view holds its own tv_car label and cb_yes_no checkbox; findViews finds both
     * inside the tile.
     */
    private View economyView;
    private TextView economyText;
    private CheckBox economyCheck;
    private View comfortView;
    private TextView comfortText;
    private CheckBox comfortCheck;
    private View businessView;
    private TextView businessText;
    private CheckBox businessCheck;
    private View luxuryView;
    private TextView luxuryText;
    private CheckBox luxuryCheck;
    private View suvView;
    private TextView suvText;
    private CheckBox suvCheck;

    /**
     * Pairs of unselected and selected icons, one pair per tile. loadIcons gives each icon bounds,
     * because setCompoundDrawables draws a drawable at its existing bounds.
     */
    private Drawable economyUnselectedIcon, economySelectedIcon;
    private Drawable comfortUnselectedIcon, comfortSelectedIcon;
    private Drawable businessUnselectedIcon, businessSelectedIcon;
    private Drawable luxuryUnselectedIcon, luxurySelectedIcon;
    private Drawable suvUnselectedIcon, suvSelectedIcon;

    private Button confirmButton;
    private CheckBox autoCheckBox;
    private CheckBox handCheckBox;
    private SeekBarPressure priceSeekBar;
    /**
     * These four values are sent back to the caller, and an empty string means that filter is not
     * set. They change only on confirm, so the back key sends the values from the last confirm, or
     * all empty if there was none.
     */
    private String minPrice = "";
    private String maxPrice = "";
    private String carType = "";
    private String transmission = "";
    /**
     * Six slider labels at indices 0 to 5. Index 0 is the lowest price and index 5 means no limit.
     * The confirm code strips the currency sign to get the number.
     */
    private String[] priceOptions = {"￥0", "￥50", "￥100", "￥200", "￥300", "不限"};
    /**
     * Both indices start at 0 until the slider listener fires. A max index of 0 and a max index of
     * 5 both produce an empty maxPrice.
     */
    private int minPriceIndex;
    private int maxPriceIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_divid_time_selected;
    }

    @Override
    public void init() {
        // loadIcons has to run first, because findViews puts the unselected icons on the tiles;
        // the other way round, the tiles would get null icons.
        loadIcons();
        findViews();
        bindCheckListeners();
    }

    /**
     * The two checkboxes are exclusive, but both can be off. Unchecking the other box fires its
     * listener with isChecked false, which changes nothing, so the pair cannot loop.
     */
    private void bindCheckListeners() {
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && handCheckBox.isChecked()) {
                    handCheckBox.setChecked(false);
                }
            }
        });
        handCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && autoCheckBox.isChecked()) {
                    autoCheckBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Every icon gets bounds of its minimum width and height; without bounds, setCompoundDrawables
     * would draw nothing visible.
     */
    private void loadIcons() {
        economyUnselectedIcon = getResources().getDrawable(R.drawable.economy_unselected);
        economyUnselectedIcon.setBounds(0, 0,
                economyUnselectedIcon.getMinimumWidth(),
                economyUnselectedIcon.getMinimumHeight());
        economySelectedIcon = getResources().getDrawable(R.drawable.economy_selected);
        economySelectedIcon.setBounds(0, 0,
                economySelectedIcon.getMinimumWidth(),
                economySelectedIcon.getMinimumHeight());
        comfortUnselectedIcon = getResources().getDrawable(R.drawable.comfort_unselected);
        comfortUnselectedIcon.setBounds(0, 0,
                comfortUnselectedIcon.getMinimumWidth(),
                comfortUnselectedIcon.getMinimumHeight());
        comfortSelectedIcon = getResources().getDrawable(R.drawable.comfort_selected);
        comfortSelectedIcon.setBounds(0, 0,
                comfortSelectedIcon.getMinimumWidth(),
                comfortSelectedIcon.getMinimumHeight());
        businessUnselectedIcon = getResources().getDrawable(R.drawable.business_unselected);
        businessUnselectedIcon.setBounds(0, 0,
                businessUnselectedIcon.getMinimumWidth(),
                businessUnselectedIcon.getMinimumHeight());
        businessSelectedIcon = getResources().getDrawable(R.drawable.business_selected);
        businessSelectedIcon.setBounds(0, 0,
                businessSelectedIcon.getMinimumWidth(),
                businessSelectedIcon.getMinimumHeight());
        luxuryUnselectedIcon = getResources().getDrawable(R.drawable.luxury_unselected);
        luxuryUnselectedIcon.setBounds(0, 0,
                luxuryUnselectedIcon.getMinimumWidth(),
                luxuryUnselectedIcon.getMinimumHeight());
        luxurySelectedIcon = getResources().getDrawable(R.drawable.luxury_selected);
        luxurySelectedIcon.setBounds(0, 0,
                luxurySelectedIcon.getMinimumWidth(),
                luxurySelectedIcon.getMinimumHeight());
        suvUnselectedIcon = getResources().getDrawable(R.drawable.suv_unselected);
        suvUnselectedIcon.setBounds(0, 0,
                suvUnselectedIcon.getMinimumWidth(),
                suvUnselectedIcon.getMinimumHeight());
        suvSelectedIcon = getResources().getDrawable(R.drawable.suv_selected);
        suvSelectedIcon.setBounds(0, 0,
                suvSelectedIcon.getMinimumWidth(),
                suvSelectedIcon.getMinimumHeight());
    }

    private void findViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        // Screens without a toolbar in their layout skip the toolbar setup.
        if (toolbar != null) {
            ToolbarHelper.setupToolbar(this, toolbar, R.string.divide_select);
        }

        economyView = findView(R.id.in_economi);
        // The activity is the click listener; widgetClick switches on these tile ids.
        economyView.setOnClickListener(this);
        economyText = economyView.findViewById(R.id.tv_car);
        economyText.setText("经济型");
        economyText.setCompoundDrawables(null,economyUnselectedIcon,null,null);
        economyCheck = economyView.findViewById(R.id.cb_yes_no);

        comfortView = findView(R.id.in_comfort);
        comfortView.setOnClickListener(this);
        comfortText = comfortView.findViewById(R.id.tv_car);
        comfortText.setText("舒适型");
        comfortText.setCompoundDrawables(null,comfortUnselectedIcon,null,null);
        comfortCheck = comfortView.findViewById(R.id.cb_yes_no);

        businessView = findView(R.id.in_business);
        businessView.setOnClickListener(this);
        businessText = businessView.findViewById(R.id.tv_car);
        businessText.setText("商务型");
        businessText.setCompoundDrawables(null,businessUnselectedIcon,null,null);
        businessCheck = businessView.findViewById(R.id.cb_yes_no);

        luxuryView = findView(R.id.in_rach);
        luxuryView.setOnClickListener(this);
        luxuryText = luxuryView.findViewById(R.id.tv_car);
        luxuryText.setText("豪华型");
        luxuryText.setCompoundDrawables(null,luxuryUnselectedIcon,null,null);
        luxuryCheck = luxuryView.findViewById(R.id.cb_yes_no);

        suvView = findView(R.id.in_suv);
        suvView.setOnClickListener(this);
        suvText = suvView.findViewById(R.id.tv_car);
        suvText.setText("SUV");
        suvText.setCompoundDrawables(null,suvUnselectedIcon,null,null);
        suvCheck = suvView.findViewById(R.id.cb_yes_no);
        confirmButton = findView(R.id.button);
        confirmButton.setOnClickListener(this);
        autoCheckBox = findView(R.id.cb_auto);

        handCheckBox = findView(R.id.cb_hand);
        priceSeekBar = findView(R.id.seek);
        // The slider shows the six priceOptions labels, so its indices line up with that array.
        priceSeekBar.setMoney(priceOptions);
        priceSeekBar.setOnSeekBarChangeListener(new SeekBarPressure.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double low, double high, int lowIndex, int highIndex, double lowPercent, double highPercent) {
                minPriceIndex = lowIndex;
                maxPriceIndex = highIndex;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The first checked tile in the order economy, comfort, business, luxury, SUV
                // decides the code: 1, 3, 2, 4, 5 in that order. If no tile is checked, carType
                // keeps its previous value.
                if (economyCheck.isChecked()) {
                    carType = "1";
                } else if (comfortCheck.isChecked()) {
                    carType = "3";
                } else if (businessCheck.isChecked()) {
                    carType = "2";
                } else if (luxuryCheck.isChecked()) {
                    carType = "4";
                } else if (suvCheck.isChecked()) {
                    carType = "5";
                }

                // Automatic maps to "1" and manual to "0". If neither is checked, transmission
                // keeps its previous value.
                if (autoCheckBox.isChecked()) {
                    transmission = "1";
                } else if (handCheckBox.isChecked()) {
                    transmission = "0";
                }

                // Positions 1 and 3 give minPrice "50" and maxPrice "200". Positions 0 and 5 give
                // "" for both.
                if (minPriceIndex != 0) {
                    minPrice = priceOptions[minPriceIndex].replace("￥", "");
                } else {
                    minPrice = "";
                }
                if (maxPriceIndex != 0) {
                    maxPrice = priceOptions[maxPriceIndex].replace("￥", "");
                    // This compares the stripped label, so only index 5 ("不限") becomes empty here;
                    // index 2, for example, gives "100".
                    if (maxPrice.equals("不限")) {
                        maxPrice = "";
                    } else {
                        maxPrice = priceOptions[maxPriceIndex].replace("￥", "");
                    }
                } else {
                    maxPrice = "";
                }


                // The caller reads the extras "carType", "transmission", "mix_price" and
                // "max_price", which come with result code 1.
                Intent intent = new Intent();
                intent.putExtra("carType", carType);
                intent.putExtra("transmission", transmission);
                intent.putExtra("mix_price", minPrice);
                intent.putExtra("max_price", maxPrice);
                setResult(1, intent);
                finish();
                break;
            case R.id.in_economi:
                // A tap on a checked tile clears all five tiles. A tap on an unchecked tile
                // selects it, with primary colour and its selected icon, and resets the other
                // four. The other tile cases follow the same pattern.
                if (economyCheck.isChecked()) {
                    updateCarTypeSelection(false,false,false,false,
                            false, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                } else {
                    updateCarTypeSelection(true,false,false,false,
                            false, R.color.colorPrimary,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economySelectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                }
                break;
            case R.id.in_comfort:
                if (comfortCheck.isChecked()) {
                    updateCarTypeSelection(false,false,false,false,
                            false, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                } else {
                    updateCarTypeSelection(false,true,false,false,
                            false, R.color.unselected,R.color.colorPrimary,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortSelectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                }
                break;
            case R.id.in_business:
                if (businessCheck.isChecked()) {
                    updateCarTypeSelection(false,false,false,false,
                            false, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                } else {
                    updateCarTypeSelection(false,false,true,false,
                            false, R.color.unselected,R.color.unselected,R.color.colorPrimary,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessSelectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                }
                break;
            case R.id.in_rach:
                if (luxuryCheck.isChecked()) {
                    updateCarTypeSelection(false,false,false,false,
                            false, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                } else {
                    updateCarTypeSelection(false,false,false,true,
                            false, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.colorPrimary,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxurySelectedIcon,suvUnselectedIcon);
                }
                break;
            case R.id.in_suv:
                if (suvCheck.isChecked()) {
                    updateCarTypeSelection(false,false,false,false,
                            false, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.unselected,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvUnselectedIcon);
                } else {
                    updateCarTypeSelection(false,false,false,false,
                            true, R.color.unselected,R.color.unselected,R.color.unselected,
                            R.color.unselected,R.color.colorPrimary,
                            economyUnselectedIcon,comfortUnselectedIcon,businessUnselectedIcon,luxuryUnselectedIcon,suvSelectedIcon);
                }
                break;
        }
    }


    /**
     * Every group of arguments is in tile order: economy, comfort, business, luxury, SUV. The
     * colours are resource ids, resolved through getColor, and each icon must already have bounds
     * from loadIcons.
     */
    private void updateCarTypeSelection(Boolean checkeconomy, Boolean checkcomfort, Boolean checkbusiness,
                                        Boolean checkluxury, Boolean checksuv,
                                        int economyTextColor,int comfortTextColor,int businessTextColor
                                        ,int luxuryTextColor,int suvTextColor,
                                        Drawable economyIcon,Drawable comfortIcon,Drawable businessIcon,
                                        Drawable luxuryIcon,Drawable suvIcon){
        economyCheck.setChecked(checkeconomy);
        comfortCheck.setChecked(checkcomfort);
        businessCheck.setChecked(checkbusiness);
        luxuryCheck.setChecked(checkluxury);
        suvCheck.setChecked(checksuv);

        economyText.setTextColor(getResources().getColor(economyTextColor));
        comfortText.setTextColor(getResources().getColor(comfortTextColor));
        businessText.setTextColor(getResources().getColor(businessTextColor));
        luxuryText.setTextColor(getResources().getColor(luxuryTextColor));
        suvText.setTextColor(getResources().getColor(suvTextColor));

        economyText.setCompoundDrawables(null,economyIcon,null,null);
        comfortText.setCompoundDrawables(null,comfortIcon,null,null);
        businessText.setCompoundDrawables(null,businessIcon,null,null);
        luxuryText.setCompoundDrawables(null,luxuryIcon,null,null);
        suvText.setCompoundDrawables(null,suvIcon,null,null);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_divid_time_selected, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The reset clears the tiles, both transmission boxes and the slider range (0 to 5),
            // and calls invalidate so the slider redraws. The stored result fields keep their
            // values until the next confirm.
            updateCarTypeSelection(false, false, false, false, false,
                    R.color.unselected, R.color.unselected, R.color.unselected, R.color.unselected, R.color.unselected,
                    economyUnselectedIcon, comfortUnselectedIcon, businessUnselectedIcon, luxuryUnselectedIcon, suvUnselectedIcon);
            autoCheckBox.setChecked(false);
            handCheckBox.setChecked(false);
            priceSeekBar.setProgressLowInt(0);
            priceSeekBar.setProgressHighInt(5);
            priceSeekBar.invalidate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, not auto-repeats. It sends the values stored at the
        // last confirm, not the current widget state. The event then still goes on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("carType", carType);
            intent.putExtra("transmission", transmission);
            intent.putExtra("mix_price", minPrice);
            intent.putExtra("max_price", maxPrice);
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
