package com.calvolia.mscapp;

/**
 * Resource ids shared with code outside the app package. ResourceBinder fills every field from the
 * app package's R when an activity is created; until then all are 0. Fields are declared in the
 * order ResourceBinder assigns them.
 */
public class ResourceIds {
	public static int drawableIconPush, drawableIcon, drawableNavBack, drawableNavMenu;
	public static int drawablePhone, drawableSms, drawablePoint, drawableBubbleBackground;
	public static int drawableFastSeekProgress, drawableIsPlaying, drawableMediaPlayerProgressBg;
	public static int drawableMediaPlayerProgressButton, drawablePause, drawablePause1;
	public static int drawablePauseSelector, drawablePlay, drawablePlay1, drawablePlaySelector;
	public static int drawableSeekbarImg, drawableBarcodeScanBg, drawableBarcodeScanFocus;
	public static int drawableBarcodeCancelBg, drawableBarcodeCancelFocus, drawableBarcodeInputBg;
	public static int drawableBarcodeInputFocus, drawableSnowWhiteProgress;
	public static int drawableSnowBlackProgress, drawableCheckbox, drawableCheckboxChecked;
	public static int drawableMainGridSelector, drawableGps, drawableFull, drawableSearch;
	public static int drawableLayer, idImageView, idImageNextView, idImageView02, idImageView03;
	public static int idLayout, idTextView, idMainLayout, idGridView, idItemImage, idErrorText;
	public static int idLoadProgressBar, idItemText, idSnow, idVideoView, idMapView;
	public static int idMapBubbleTitle, idMapBubbleText, idAll, idImageButtons, idVideoProgressBar;
	public static int idOverallTime, idPassTime, idPlayButton, idSeekBar, idSurfaceView, idTexts;
	public static int idPb, idLeftButton, idWebViewTitle, idRightButton, idDatePicker;
	public static int idTimePicker, idViewfinderView, idInfo, idPreviewView, idLlInput;
	public static int idBtnCancel, idBtnScan, idBtnInput, idArcgisMap, idSimpleFragment;
	public static int idImgBtnEntireImage, idImgBtnSearch, idImgBtnGps, idImgBtnLayers;
	public static int idCheckboxAll, idListView01, idSwitchBack, idSwitchSure, idCheckBox;
	public static int idTextView1, idTextView2, idSearchEdit, idSearchList, idSearchContentName;
	public static int idSearchButton, idSearchSure, idSearchBack, idIvLeft, idIvRight;
	public static int idMonthDateView, idDateText, idCalendarTitle, idWeekDayView, layoutPicView;
	public static int layoutVideoView, layoutGridViewItem, layoutOverlayPop, layoutProgress;
	public static int layoutCalendarDate, layoutDatetime, layoutPlayVideo, layoutBarcode;
	public static int layoutArcgisMain, layoutLayers, layoutLayersItem, layoutSearchLayer;
	public static int layoutSearchLayerRow, layoutWritePad, idTabletView, idTabletClear;
	public static int idTabletOk, idTabletCancel, stringAppName, colorZrbg, colorRed;
	public static int attrProgressBarStyle, attrProgressBarStyleHorizontal;
	public static int attrProgressBarStyleInverse, attrProgressBarStyleLarge;
	public static int attrProgressBarStyleLargeInverse, attrProgressBarStyleSmall;
	public static int attrProgressBarStyleSmallInverse, attrProgressBarStyleSmallTitle;
	public static int drawableProgressCloseDown, drawableProgressClose, layoutTraffic;
	public static int idTrafficMapView, drawableInfoIcon, drawableInfo, layoutPhonebook;
	public static int idPhonebookTopTitleLayout, idPhonebookTopTitle, idPhonebookLetterListView;
	public static int idPhonebookOverlay, idPhonebookOverlayTextView, idPhonebookListView;
	public static int layoutPhonebookItem, layoutPhonebookItemContact03;
	public static int layoutPhonebookItemContact0506, idPhonebookName, idPhonebookEname;
	public static int idPhonebookItemLeft, idPhonebookItemRight, idPhonebookPhoto;
	public static int drawablePhonebookWoman, drawablePhonebookMan, idPhonebookOrganization;
	public static int idPhonebookLevel, idPhonebookEmail, idPhonebookDialTimes;
	public static int idPhonebookDialTime, drawablePhonebookDialIcon;
	public static int drawablePhonebookDialIconDown, idPhonebookDialModeIcon;
	public static int drawablePhonebookIncoming, drawablePhonebookOutgoing;
	public static int idPhonebookSortKeyLayout, idPhonebookSortKeyItem;
	public static int layoutPhonebookItemRecent01, idPhonebookMobile, layoutPhonebookItemResult01;
	public static int layoutGlAnima, idStar, idTxt, idJf, drawableSplash, layoutPicCut;
	public static int idCutPicView, idPicCutCancel, idPicCutSelect, layoutImageBucket;
	public static int idImageBucketCancel, layoutImageGrid, layoutItemImageGrid, idImage;
	public static int idIsSelected, idItemImageGridText, drawableIconDataSelect;
	public static int drawableBgdRelatlyLine, layoutItemImageBucket, idName, idCount;
	public static int layoutPhotoCtrl, idIvPhoto, idTvCount, idTvRephotograph, idIvTakePicture;
	public static int idTvComplete, styleAlertDialogXXXL, styleAlertDialogXXL, styleAlertDialogXL;
	public static int styleAlertDialogL, styleAlertDialogM, styleAlertDialogS, styleAlertDialogXS;
}
