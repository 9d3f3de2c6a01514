/*
 * Builds the installed-app list screen from a generated markup tree and routes its clicks and menu
 * choices. buildAppList assembles a head/body/foot document whose listbox holds one listitem per
 * entry of AppManager.installedApps. It turns that document into a Screen through FrameManager and
 * wires this object in as the screen's callback, the list's click handler and the listener of the
 * soft-key options. Choosing an app, by FIRE or by item click, sends command 30 to the
 * controller's core with the item's href, which buildItem fills with the app id. removeApp and
 * markDirty only set needsRefresh; the rebuild happens in call, when the framework next passes
 * back a Screen of frame type 2.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.ColorPalette;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.IconItem;
import com.calvolia.lcdui.ItemClickHandler;
import com.calvolia.lcdui.ItemList2;
import com.calvolia.lcdui.KeyCodes;
import com.calvolia.lcdui.LcdContainer;
import com.calvolia.lcdui.ItemBase;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.OptionItem;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.PopupManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.SoftKeyItem;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.net2.Callback;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.Iterator;

class AppListScreen
  implements Callback, ClickListener, ItemClickHandler
{
  /**
   * The screen made by the last buildAppList; each rebuild replaces it with a new frame object
   * rather than updating the old one.
   */
  public Screen form = null;
  /**
   * Set by buildAppList from findListBox; stays null when no container is found, and then no item
   * click handler is attached to the list.
   */
  LcdContainer listBox = null;
  public boolean titleVisible = true;
  public boolean backVisible = true;
  public boolean menuVisible = true;
  /**
   * Set by removeApp and markDirty; call consumes it by rebuilding and clears it only on the path
   * that returns the rebuilt screen.
   */
  boolean needsRefresh = false;
  private AppManager controller = null;

  public AppListScreen(AppManager controller) {
    this.controller = controller;
  }

  /**
   * Pass true to have the controller reload its installed apps before the rebuild, or false to
   * rebuild from the current AppManager.installedApps as they are.
   */
  Screen showAppList(boolean paramBoolean) {
    if (paramBoolean) {
      this.controller.loadInstalledApps();
    }
    buildAppList();
    this.form.frameType = 2;
    return this.form;
  }

  /**
   * Rebuilds the whole screen from scratch instead of patching the existing one, so any change to
   * installedApps shows up after the next call.
   */
  void buildAppList() {
    Object localObject1 = DomUtils.createElement(null, "msc");
    DomUtils.setAttribute(localObject1, "id", "_applist_");
    DomUtils.setAttribute(localObject1, "type", "form");
    Object localObject2 = DomUtils.createElement(localObject1, "head");
    // Throughout this class the last argument to addChild is 2 whenever the child is an element
    // and 4 whenever it is a text string.
    DomUtils.addChild(localObject1, localObject2, 2);
    Object localObject3 = DomUtils.createElement(localObject2, "title");
    DomUtils.addChild(localObject3, (Object) Strings.APP_LIST_TITLE, 4);
    DomUtils.addChild(localObject2, localObject3, 2);
    Object localObject4 = DomUtils.createElement(localObject1, "body");
    DomUtils.addChild(localObject1, localObject4, 2);
    Object localObject5 = DomUtils.createElement(localObject4, "listbox");
    DomUtils.setAttribute(localObject5, "mode", "applist");
    DomUtils.setAttribute(localObject5, "dock", "fill");
    // The listbox is filled before it is attached to the body, so the serialized document already
    // carries every listitem.
    fillList(localObject5);
    DomUtils.addChild(localObject4, localObject5, 2);
    Object localObject6 = DomUtils.createElement(localObject1, "foot");
    DomUtils.addChild(localObject1, localObject6, 2);
    if (this.form != null) {
      this.form = null;
    }
    // Logs the complete generated markup as text on every rebuild.
    MscLogger.logInfoMessage("applist:" + new String(DomUtils.toBytes(localObject1)));
    this.form = FrameManager.createFrame(localObject1, "mod:applist.xml", (byte)2, null);
    this.form.frameType = 2;
    // The callback makes the framework hand Screen objects back to call, which is where pending
    // refreshes are applied.
    this.form.setCallback((Callback) this);
    this.listBox = findListBox(this.form);
    if (this.listBox != null) {
      this.listBox.setClickHandler((ItemClickHandler) this);
    }
    this.form.setScrollable(true);
    // The soft-key menu receives half of DisplayConfig.screenWidth as its first argument; a
    // screenWidth of 240 gives 120.
    this.form.softKeyMenu = new SoftKeyItem(DisplayConfig.screenWidth >> 1, null);
    // Menu order is Open, Update, Delete, About, Exit. componentClick matches options by their
    // label text, so changing a label string changes which branch runs.
    OptionItem localOptionItem3 = new OptionItem();
    localOptionItem3.setLabel(Strings.MENU_OPEN);
    localOptionItem3.setListener(this);
    this.form.softKeyMenu.addItem(localOptionItem3, true);
    localOptionItem3 = new OptionItem();
    localOptionItem3.setLabel(Strings.MENU_UPDATE);
    localOptionItem3.setListener(this);
    this.form.softKeyMenu.addItem(localOptionItem3, true);
    localOptionItem3 = new OptionItem();
    localOptionItem3.setListener(this);
    localOptionItem3.setLabel(Strings.MENU_DELETE);
    this.form.softKeyMenu.addItem(localOptionItem3, true);
    localOptionItem3 = new OptionItem();
    localOptionItem3.setLabel(Strings.MENU_ABOUT);
    localOptionItem3.setListener(this);
    this.form.softKeyMenu.addItem(localOptionItem3, true);
    OptionItem localOptionItem1 = new OptionItem();
    localOptionItem1.setLabel(Strings.MENU_EXIT);
    localOptionItem1.setListener(this);
    this.form.softKeyMenu.addItem(localOptionItem1, true);
    this.form.titleBar.setLeftLabel(Strings.BACK);
    this.form.titleBar.leftButton.setHeight(Dimens.getInstance().getTitleHeight());
    this.form.titleBar.setRightLabel(Strings.MENU);
    // The title bar's right item is labelled Menu but is given no listener of its own.
    OptionItem localOptionItem2 = new OptionItem();
    localOptionItem2.setLabel(Strings.MENU);
    this.form.titleBar.setRightItem(localOptionItem2);
    this.form.attachHandler(this);
    this.form.titleBar.leftButton.visible = true;
  }

  void removeApp(String paramString)
  {
    // Only the first item whose href equals the given app id is removed. The break right after the
    // removal ends the loop before the iterator is advanced again over the changed list.
    Iterator localIterator = this.listBox.items.iterator();
    while (localIterator.hasNext()) {
      Object localObject;
      if ((localObject = (Element)localIterator.next()) instanceof ItemBase) {
        if (StringUtils.isEqual(paramString, ((ItemBase)localObject).getHref()))
        {
          this.listBox.items.remove(localObject);
          break;
        }
      }
    }
    // The flag is set even when no item matched, so the next call still rebuilds the screen.
    this.needsRefresh = true;
  }

  /**
   * The application argument is not read; any change simply forces a full rebuild on the next
   * call.
   */
  void markDirty(MscApplication paramMscApplication) {
    this.needsRefresh = true;
  }

  /**
   * Produces one listitem for an app. The icon is the app path plus the icon name, set only when
   * an icon is present; href is the app id and the caption is the app name. Two lines, sndcaption
   * and digest, get identical content: the version in bold, then an ideographic space and the
   * formatted load time.
   */
  private Object buildItem(MscApplication paramMscApplication) {
    Object localObject1 = DomUtils.createElement(null, "listitem");
    if (!StringUtils.isEmpty((Object) paramMscApplication.appIcon)) {
      DomUtils.setAttribute(localObject1, "icon", paramMscApplication.getAppPath() + paramMscApplication.appIcon);
    }
    DomUtils.setAttribute(localObject1, "checked", "false");
    DomUtils.setAttribute(localObject1, "href", paramMscApplication.appId);
    Object localObject2 = DomUtils.createElement(localObject1, "caption");
    DomUtils.addChild(localObject2, (Object) paramMscApplication.appName, 4);
    DomUtils.addChild(localObject1, localObject2, 2);
    Object localObject3 = DomUtils.createElement(localObject1, "sndcaption");
    Object localObject4 = DomUtils.createElement(localObject1, "digest");
    Object localObject5 = DomUtils.createElement(localObject3, "font");
    DomUtils.addChild(localObject3, localObject5, 2);
    Object localObject6 = DomUtils.createElement(localObject4, "font");
    DomUtils.addChild(localObject4, localObject6, 2);
    DomUtils.setAttribute(localObject5, "size", "normal");
    DomUtils.setAttribute(localObject5, "color", String.valueOf(ColorPalette.SUB_TEXT_COLOR));
    DomUtils.setAttribute(localObject6, "size", "normal");
    DomUtils.setAttribute(localObject6, "color", String.valueOf(ColorPalette.SUB_TEXT_COLOR));
    Object localObject7 = DomUtils.createElement(localObject5, "strong");
    DomUtils.addChild(localObject7, (Object) paramMscApplication.appVersion, 4);
    DomUtils.addChild(localObject5, localObject7, 2);
    localObject7 = DomUtils.createElement(localObject6, "strong");
    DomUtils.addChild(localObject7, (Object) paramMscApplication.appVersion, 4);
    DomUtils.addChild(localObject6, localObject7, 2);
    // An app with no recorded load time shows the current time and has a time stored into
    // lastLoadTime, so later rebuilds show that stored moment.
    if (paramMscApplication.lastLoadTime == 0L) {
      DomUtils.addChild(localObject5, (Object) ("\u3000" + StringUtils.formatTime(System.currentTimeMillis(), (byte)0)), 4);
      DomUtils.addChild(localObject6, (Object) ("\u3000" + StringUtils.formatTime(System.currentTimeMillis(), (byte)0)), 4);
      paramMscApplication.lastLoadTime = System.currentTimeMillis();
    }
    else {
      DomUtils.addChild(localObject5, (Object) ("\u3000" + StringUtils.formatTime(paramMscApplication.lastLoadTime, (byte)0)), 4);
      DomUtils.addChild(localObject6, (Object) ("\u3000" + StringUtils.formatTime(paramMscApplication.lastLoadTime, (byte)0)), 4);
    }
    DomUtils.addChild(localObject1, localObject3, 2);
    DomUtils.addChild(localObject1, localObject4, 2);

    return localObject1;
  }

  private void fillList(Object paramObject) {
    // The child count is read once and index 0 is removed that many times, because each removal
    // shifts the remaining children down. On the fresh listbox from buildAppList there are no
    // children, so this loop does nothing.
    int i = DomUtils.getChildCount(paramObject);
    for (int j = 0; j < i; j++) {
      DomUtils.removeChildAt(paramObject, 0);
    }
    // Items follow the order of AppManager.installedApps; an empty list leaves the listbox empty.
    for (MscApplication mscApplication : AppManager.installedApps)
      DomUtils.addChild(paramObject, buildItem(mscApplication), 2);
  }

  /**
   * Walks siblings starting at the view's lastChild and returns the first LcdContainer it meets;
   * any other Screen type, or a chain without a container, yields null.
   */
  private LcdContainer findListBox(Screen paramScreen)
  {
    if ((paramScreen instanceof CachedPage)) {
      for (Component localObject2 = ((CachedPage)paramScreen).getView().lastChild;
           localObject2 != null; localObject2 = localObject2.nextSibling) {
        if ((localObject2 instanceof LcdContainer))
          return (LcdContainer)localObject2;
      }
      return null;
    }
    return null;
  }

  @Override
  public void componentClick(Component paramBaseRoot, int paramInt1, int paramInt2, int paramInt3)
  {
    // FIRE opens the selected app only while this form is the current frame, and sends nothing
    // when no item is selected; FIRE on any other frame repaints and closes every popup.
    if (paramInt3 == KeyCodes.FIRE) {
      if (FrameManager.getCurrentFrame().equals(this.form)) {
        ItemBase localListItem = (ItemBase)this.listBox.getSelectedItem();
        if (localListItem != null) {
          String str = localListItem.getHref();
          this.controller.core.processCmd(null, (byte)30, str);
        }
      }
      else {
        UiManager.getInstance(); TouchGuard.repaint();
        PopupManager.clearAllPopups();
      }
    }
    else if (paramInt3 == KeyCodes.MENU) {
      PopupManager.showPopup(FrameManager.getCurrentFrame().softKeyMenu);
      // The handler is attached after the popup is shown, so clicks on the menu's items come back
      // to onItemClick.
      FrameManager.getCurrentFrame().softKeyMenu.setClickHandler((ItemClickHandler) this);
    }
    else if ((paramBaseRoot instanceof OptionItem))
    {
      Object localObject = ((OptionItem)paramBaseRoot).getLabel();
      // Exit hides the primary panel, repaints and clears every popup; Cancel and Close only clear
      // popups.
      if (((String)localObject).equals(Strings.MENU_EXIT)) {
        UiManager.getInstance().primaryPanel.hide();
        UiManager.getInstance(); TouchGuard.repaint();
        PopupManager.clearAllPopups();
      }
      else if (((String)localObject).equals(Strings.MENU_CANCEL)) {
        PopupManager.clearAllPopups();
      }
      else if (((String)localObject).equals(Strings.MENU_CLOSE)) {
        PopupManager.clearAllPopups();
      }
      else if (((String)localObject).equals(Strings.MENU_ABOUT)) {
        // About refreshes the secondary panel and shows a dialog with MessageBox.titleText as its
        // title and DisplayConfig.version as its text.
        UiManager.getInstance().secondaryPanel.refreshContent();
        UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel, 
          MessageBox.titleText, 
          DisplayConfig.version, 
          null, 0, (byte)1, false, false, null);
      }
    }
  }

  @Override
  public void onItemClick(ItemList2 paramItemList2, IconItem paramIconItem, int paramInt1, int paramInt2, int paramInt3)
  {
    // Sends the same command 30 as the FIRE key, but only while the current frame has frame type
    // 2, the type this class gives its list form.
    Screen localScreen = FrameManager.getCurrentFrame();
    if ((localScreen != null) && (localScreen.frameType == 2)) {
      String str = paramIconItem.getHref();
      this.controller.core.processCmd(null, (byte)30, str);
    }
  }

  @Override
  public Object call(Object paramObject)
  {
    // With a pending refresh and frame type 2 it rebuilds, pushes the new form on the current
    // stack, clears the flag and returns that form. With no pending refresh it restores the Menu
    // label on the passed screen and returns the existing form. A pending refresh on any other
    // frame type, or a non-Screen argument, returns null and keeps the flag.
    if ((paramObject instanceof Screen))
    {
      Screen localScreen = (Screen)paramObject;

      if (this.needsRefresh) {
        if (localScreen.frameType == 2) {
          buildAppList();
          AppManager.getCurrentStack().push(this.form);
          this.needsRefresh = false;
          return this.form;
        }
      }
      else if (localScreen.frameType == 2) {
        ((Screen)paramObject).titleBar.setRightLabel(Strings.MENU);
        return this.form;
      }
    }

    return null;
  }
}
