/*
 * Copies this app's generated resource ids into static fields of RInformation and ResourceIds, so
 * code in other packages can reach drawables, views, layouts, strings, colors, attributes and
 * styles without referring to this package's R class. The single method only writes fields; it
 * reads nothing back and returns nothing. AndroidAccess calls it at the start of onCreate, before
 * its delegate is created, so the fields hold this build's ids from then on.
 */
package com.calvolia.mscapp.zzzYG4BNE;

import com.calvolia.mscapp.ResourceIds;

import io.dcloud.RInformation;

/**
 * Holds no state of its own; every value it sets lives in the static fields of the two target
 * classes.
 */
public class ResourceBinder {
	/**
	 * The R values are fixed for a given build, so calling this more than once just writes the
	 * same ids again.
	 */
	public static void bindResources(){
        // RInformation receives its two ids first; the white progress drawable written here is
        // also written to ResourceIds.drawableSnowWhiteProgress further down, so both classes
        // point at the same resource.
        RInformation.DRAWBLE_PROGRESSBAR_WHITE_DCLOUD = R.drawable.dcloud_snow_white_progress;
        RInformation.ID_PROGRESSBAR = R.id.progressBar;
		// Drawable ids for icons and navigation come first, then the media-player, barcode,
		// checkbox and map-control images; field names follow resource names but with corrected
		// spelling, for example pause_selecor feeds drawablePauseSelector.
		ResourceIds.drawableIconPush=R.drawable.icon_push;
		ResourceIds.drawableIcon=R.drawable.icon;
		ResourceIds.drawableNavBack=R.drawable.nav_back;
		ResourceIds.drawableNavMenu=R.drawable.nav_menu;
		ResourceIds.drawablePhone=R.drawable.phone;
		ResourceIds.drawableSms=R.drawable.sms;
		ResourceIds.drawablePoint=R.drawable.point;
		ResourceIds.drawableBubbleBackground=R.drawable.bubble_background;
		ResourceIds.drawableFastSeekProgress=R.drawable.fast_seek_progress;
		ResourceIds.drawableIsPlaying=R.drawable.isplaying;
		ResourceIds.drawableMediaPlayerProgressBg=R.drawable.media_player_progress_bg;
		ResourceIds.drawableMediaPlayerProgressButton=R.drawable.media_player_progress_button;
		ResourceIds.drawablePause=R.drawable.pause;
		ResourceIds.drawablePause1=R.drawable.pause1;
		ResourceIds.drawablePauseSelector=R.drawable.pause_selecor;
		ResourceIds.drawablePlay=R.drawable.play;
		ResourceIds.drawablePlay1=R.drawable.play1;
		ResourceIds.drawablePlaySelector=R.drawable.play_selecor;
		ResourceIds.drawableSeekbarImg=R.drawable.seekbar_img;
		// The barcode drawables come in pairs, a background and a focus image for each of scan,
		// cancel and input.
		ResourceIds.drawableBarcodeScanBg=R.drawable.barcode_scan_bg;
		ResourceIds.drawableBarcodeScanFocus=R.drawable.barcode_scan_focus;
		ResourceIds.drawableBarcodeCancelBg=R.drawable.barcode_cancel_bg;
		ResourceIds.drawableBarcodeCancelFocus=R.drawable.barcode_cancel_focus;
		ResourceIds.drawableBarcodeInputBg=R.drawable.barcode_input_bg;
		ResourceIds.drawableBarcodeInputFocus=R.drawable.barcode_input_focus;
		ResourceIds.drawableSnowWhiteProgress=R.drawable.dcloud_snow_white_progress;
		ResourceIds.drawableSnowBlackProgress=R.drawable.dcloud_snow_black_progress;
		// Checkbox drawables come as an unchecked and a checked pair.
		ResourceIds.drawableCheckbox=R.drawable.checkbox;
		ResourceIds.drawableCheckboxChecked=R.drawable.checkbox_checked;
		ResourceIds.drawableMainGridSelector=R.drawable.main_grid_selector;
		ResourceIds.drawableGps=R.drawable.gps;
		ResourceIds.drawableFull=R.drawable.full;
		ResourceIds.drawableSearch=R.drawable.search;
		ResourceIds.drawableLayer=R.drawable.layer;
		// View ids start here; field names drop some parts of the resource names, for example
		// mCheckBox feeds idCheckBox and rl_calendar_title feeds idCalendarTitle, so search by the
		// resource name when tracing a field.
		ResourceIds.idImageView=R.id.imageView;
		ResourceIds.idImageNextView=R.id.imagenextView;
		ResourceIds.idImageView02=R.id.imageview02;
		ResourceIds.idImageView03=R.id.imageview03;
		ResourceIds.idLayout=R.id.layout;
		ResourceIds.idTextView=R.id.textview;
		ResourceIds.idMainLayout=R.id.mainLayout;
		ResourceIds.idGridView=R.id.gridview;
		ResourceIds.idItemImage=R.id.itemImage;
		ResourceIds.idErrorText=R.id.errorText;
		ResourceIds.idLoadProgressBar=R.id.loadProgressBar;
		ResourceIds.idItemText=R.id.itemText;
		ResourceIds.idSnow=R.id.snow;
		ResourceIds.idVideoView=R.id.videoView;
		// idMapView takes the capitalised R.id.MapView, while idTrafficMapView further down takes
		// traffic_mapView; the two are separate ids.
		ResourceIds.idMapView=R.id.MapView;
		ResourceIds.idMapBubbleTitle=R.id.map_bubbleTitle;
		ResourceIds.idMapBubbleText=R.id.map_bubbleText;
		ResourceIds.idAll=R.id.all;
		ResourceIds.idImageButtons=R.id.imageButtons;
		ResourceIds.idVideoProgressBar=R.id.video_progressbar;
		ResourceIds.idOverallTime=R.id.overallTime;
		ResourceIds.idPassTime=R.id.passTime;
		ResourceIds.idPlayButton=R.id.playbutton;
		ResourceIds.idSeekBar=R.id.seekbar;
		ResourceIds.idSurfaceView=R.id.surfaceView;
		ResourceIds.idTexts=R.id.texts;
		ResourceIds.idPb=R.id.pb;
		ResourceIds.idLeftButton=R.id.leftbutton;
		ResourceIds.idWebViewTitle=R.id.webviewTitle;
		ResourceIds.idRightButton=R.id.rightbutton;
		ResourceIds.idDatePicker=R.id.datePicker;
		ResourceIds.idTimePicker=R.id.timePicker;
		ResourceIds.idViewfinderView=R.id.viewfinder_view;
		ResourceIds.idInfo=R.id.info;
		ResourceIds.idPreviewView=R.id.preview_view;
		ResourceIds.idLlInput=R.id.ll_input;
		ResourceIds.idBtnCancel=R.id.btn_cancel;
		ResourceIds.idBtnScan=R.id.btn_scan;
		ResourceIds.idBtnInput=R.id.btn_input;
		ResourceIds.idArcgisMap=R.id.arcgis_map;
		ResourceIds.idSimpleFragment=R.id.simple_fragment;
		ResourceIds.idImgBtnEntireImage=R.id.img_btn_entireimage;
		ResourceIds.idImgBtnSearch=R.id.img_btn_search;
		ResourceIds.idImgBtnGps=R.id.img_btn_gps;
		ResourceIds.idImgBtnLayers=R.id.img_btn_layers;
		ResourceIds.idCheckboxAll=R.id.checkbox_all;
		ResourceIds.idListView01=R.id.ListView01;
		ResourceIds.idSwitchBack=R.id.switchback;
		ResourceIds.idSwitchSure=R.id.switchsure;
		ResourceIds.idCheckBox=R.id.mCheckBox;
		ResourceIds.idTextView1=R.id.mTextView1;
		ResourceIds.idTextView2=R.id.mTextView2;
		ResourceIds.idSearchEdit=R.id.search_edit;
		ResourceIds.idSearchList=R.id.search_list;
		ResourceIds.idSearchContentName=R.id.search_content_name;
		ResourceIds.idSearchButton=R.id.search_button;
		ResourceIds.idSearchSure=R.id.searchsure;
		ResourceIds.idSearchBack=R.id.searchback;
		ResourceIds.idIvLeft=R.id.iv_left;
		ResourceIds.idIvRight=R.id.iv_right;
		ResourceIds.idMonthDateView=R.id.monthDateView;
		ResourceIds.idDateText=R.id.date_text;
		ResourceIds.idCalendarTitle=R.id.rl_calendar_title;
		ResourceIds.idWeekDayView=R.id.weekDayView;
		// Layout ids start here, but more view ids and layouts are mixed in below, so the list is
		// not grouped strictly by resource type.
		ResourceIds.layoutPicView=R.layout.picview;
		ResourceIds.layoutVideoView=R.layout.videoview;
		ResourceIds.layoutGridViewItem=R.layout.gridview_item;
		ResourceIds.layoutOverlayPop=R.layout.overlay_pop;
		ResourceIds.layoutProgress=R.layout.progress;
		ResourceIds.layoutCalendarDate=R.layout.calendar_view_activity_date;
		ResourceIds.layoutDatetime=R.layout.datetime;
		ResourceIds.layoutPlayVideo=R.layout.playvideo;
		ResourceIds.layoutBarcode=R.layout.barcode;
		ResourceIds.layoutArcgisMain=R.layout.arcgismain;
		ResourceIds.layoutLayers=R.layout.layers;
		ResourceIds.layoutLayersItem=R.layout.layers_item;
		ResourceIds.layoutSearchLayer=R.layout.search_layer;
		ResourceIds.layoutSearchLayerRow=R.layout.search_layer_row;
		ResourceIds.layoutWritePad=R.layout.write_pad;
		// The tablet view and its three buttons are set right after layoutWritePad rather than
		// with the other view ids.
		ResourceIds.idTabletView=R.id.tablet_view;
		ResourceIds.idTabletClear=R.id.tablet_clear;
		ResourceIds.idTabletOk=R.id.tablet_ok;
		ResourceIds.idTabletCancel=R.id.tablet_cancel;
		// One string and two color ids; stringAppName is the only string resource passed through.
		ResourceIds.stringAppName=R.string.app_name;
		ResourceIds.colorZrbg=R.color.zrbg;
		ResourceIds.colorRed=R.color.red;
		// These eight come from android.R.attr, the platform's own theme attributes, not from this
		// app's R, so their values do not depend on this build's resources.
		ResourceIds.attrProgressBarStyle=android.R.attr.progressBarStyle;
		ResourceIds.attrProgressBarStyleHorizontal=android.R.attr.progressBarStyleHorizontal;
		ResourceIds.attrProgressBarStyleInverse=android.R.attr.progressBarStyleInverse;
		ResourceIds.attrProgressBarStyleLarge=android.R.attr.progressBarStyleLarge;
		ResourceIds.attrProgressBarStyleLargeInverse=android.R.attr.progressBarStyleLargeInverse;
		ResourceIds.attrProgressBarStyleSmall=android.R.attr.progressBarStyleSmall;
		ResourceIds.attrProgressBarStyleSmallInverse=android.R.attr.progressBarStyleSmallInverse;
		ResourceIds.attrProgressBarStyleSmallTitle=android.R.attr.progressBarStyleSmallTitle; 
		// The resource names spell progress as prograss while the fields use the corrected
		// spelling, so search by the resource spelling to find the drawable files.
		ResourceIds.drawableProgressCloseDown=R.drawable.prograss_close_down;
		ResourceIds.drawableProgressClose=R.drawable.prograss_close;
		ResourceIds.layoutTraffic=R.layout.traffic;
		ResourceIds.idTrafficMapView=R.id.traffic_mapView;
		ResourceIds.drawableInfoIcon=R.drawable.infoicon;
		ResourceIds.drawableInfo=R.drawable.info;
		// Phonebook resources: the list layout, its view ids, several item layouts chosen by theme
		// name, and the photo, dial and call-direction drawables.
		ResourceIds.layoutPhonebook=R.layout.phonebooklayout;
		ResourceIds.idPhonebookTopTitleLayout=R.id.phonebook_top_title_layout;
		ResourceIds.idPhonebookTopTitle=R.id.phonebook_top_title;
		ResourceIds.idPhonebookLetterListView=R.id.phonebook_letterListView;
		ResourceIds.idPhonebookOverlay=R.id.phonebook_overlay;
		ResourceIds.idPhonebookOverlayTextView=R.id.phonebook_overlay_textview;
		ResourceIds.idPhonebookListView=R.id.phonebook_list_view;
		ResourceIds.layoutPhonebookItem=R.layout.phonebookitem;
		ResourceIds.layoutPhonebookItemContact03=R.layout.phonebookitem_theme_contact03;
		ResourceIds.layoutPhonebookItemContact0506=R.layout.phonebookitem_theme_contact0506;
		ResourceIds.idPhonebookName=R.id.phonebook_name;
		ResourceIds.idPhonebookEname=R.id.phonebook_ename;
		ResourceIds.idPhonebookItemLeft=R.id.phonebook_item_left;
		ResourceIds.idPhonebookItemRight=R.id.phonebook_item_right;
		ResourceIds.idPhonebookPhoto=R.id.phonebook_photo;
		ResourceIds.drawablePhonebookWoman=R.drawable.phonebook_woman;
		ResourceIds.drawablePhonebookMan=R.drawable.phonebook_man;
		ResourceIds.idPhonebookOrganization=R.id.phonebook_organization;
		ResourceIds.idPhonebookLevel=R.id.phonebook_level;
		ResourceIds.idPhonebookEmail=R.id.phonebook_email;
		ResourceIds.idPhonebookDialTimes=R.id.phonebook_dialtimes;
		ResourceIds.idPhonebookDialTime=R.id.phonebook_dialtime;
		ResourceIds.drawablePhonebookDialIcon=R.drawable.phonebook_dialicon;
		ResourceIds.drawablePhonebookDialIconDown=R.drawable.phonebook_dialicon_down;
		ResourceIds.idPhonebookDialModeIcon=R.id.phonebook_dialmode_little_icon;
		// The fields named Incoming and Outgoing are backed by phonebook_huru and phonebook_huchu;
		// keep this pairing if either drawable is renamed.
		ResourceIds.drawablePhonebookIncoming=R.drawable.phonebook_huru;
		ResourceIds.drawablePhonebookOutgoing=R.drawable.phonebook_huchu;
		ResourceIds.idPhonebookSortKeyLayout=R.id.phonebook_sortkey_layout;
		ResourceIds.idPhonebookSortKeyItem=R.id.phonebook_sortkey_item;
		ResourceIds.layoutPhonebookItemRecent01=R.layout.phonebookitem_theme_recent01;
		ResourceIds.idPhonebookMobile=R.id.phonebook_mobile;
		ResourceIds.layoutPhonebookItemResult01=R.layout.phonebookitem_theme_result01;
		ResourceIds.layoutGlAnima=R.layout.glanima;
		ResourceIds.idStar=R.id.star;
		ResourceIds.idTxt=R.id.txt;
		ResourceIds.idJf=R.id.jf;
		// The splash drawable stands alone here, between the animation entries and the picture-cut
		// and image-picker entries that follow.
		ResourceIds.drawableSplash=R.drawable.splash;
		ResourceIds.layoutPicCut=R.layout.pic_cut;
		ResourceIds.idCutPicView=R.id.cut_pic_view;
		// idPicCutCancel and idImageBucketCancel both receive R.id.tvCancel, so these two fields
		// always hold the same value.
		ResourceIds.idPicCutCancel=R.id.tvCancel;
		ResourceIds.idPicCutSelect=R.id.tvSelect;
		ResourceIds.layoutImageBucket=R.layout.activity_image_bucket;
		ResourceIds.idImageBucketCancel=R.id.tvCancel;
		ResourceIds.layoutImageGrid=R.layout.activity_image_grid;
		ResourceIds.layoutItemImageGrid=R.layout.item_image_grid;
		ResourceIds.idImage=R.id.image;
		ResourceIds.idIsSelected=R.id.isselected;
		ResourceIds.idItemImageGridText=R.id.item_image_grid_text;
		ResourceIds.drawableIconDataSelect=R.drawable.icon_data_select;
		ResourceIds.drawableBgdRelatlyLine=R.drawable.bgd_relatly_line;
		ResourceIds.layoutItemImageBucket=R.layout.item_image_bucket;
		ResourceIds.idName=R.id.name;
		ResourceIds.idCount=R.id.count;
		// The photo control layout followed by its five view ids.
		ResourceIds.layoutPhotoCtrl=R.layout.photo_ctrl;
		ResourceIds.idIvPhoto=R.id.ivPhoto;
		ResourceIds.idTvCount=R.id.tvCount;
		ResourceIds.idTvRephotograph=R.id.tvRephotograph;
		ResourceIds.idIvTakePicture=R.id.ivTakePicture;
		ResourceIds.idTvComplete=R.id.tvComplete;
		// Seven alert dialog styles, written from the largest size suffix XXXL down to XS; each
		// field drops the Custom part of the style name.
		ResourceIds.styleAlertDialogXXXL=R.style.AlertDialogCustomXXXL;
		ResourceIds.styleAlertDialogXXL=R.style.AlertDialogCustomXXL;
		ResourceIds.styleAlertDialogXL=R.style.AlertDialogCustomXL;
		ResourceIds.styleAlertDialogL=R.style.AlertDialogCustomL;
		ResourceIds.styleAlertDialogM=R.style.AlertDialogCustomM;
		ResourceIds.styleAlertDialogS=R.style.AlertDialogCustomS;
		ResourceIds.styleAlertDialogXS=R.style.AlertDialogCustomXS;
   }
}
