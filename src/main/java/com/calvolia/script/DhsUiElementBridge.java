/*
 * Lets script code read and change the properties of one UI Element through numbered calls to
 * evalNative. Each fid selects one case in a single switch. Most cases test the wrapped element's
 * runtime type with instanceof and act only on the types they list, so other types get a default
 * value or nothing is done. Setters leave a redraw level in success, and after the switch
 * notifyChange turns that level into a ViewLock.refresh of the host. The element and context
 * fields must be set before any call: a null element makes evalNative return at once, and many
 * cases dereference context.host. Fids the switch does not handle are passed to the superclass's
 * evalNative.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.PointerGauge;
import com.calvolia.settings.AppSettings;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestBase;
import com.calvolia.request.RequestFactory;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.BinaryAttachmentPanel;
import com.calvolia.lcdui.CachedPage;
import com.calvolia.lcdui.CanvasDrawer;
import com.calvolia.lcdui.CanvasItem;
import com.calvolia.lcdui.ItemGroup;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.ColorPalette;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.lcdui.ConnectionItem;
import com.calvolia.lcdui.DateValueList;
import com.calvolia.lcdui.Container;
import com.calvolia.lcdui.DateTimeItem;
import com.calvolia.lcdui.DateWheelList;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.Divider;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.ListContainer;
import com.calvolia.lcdui.ExpandableItem;
import com.calvolia.lcdui.GridMenu;
import com.calvolia.lcdui.IconGrid;
import com.calvolia.lcdui.IconItem;
import com.calvolia.lcdui.InputItem;
import com.calvolia.lcdui.ItemBase;
import com.calvolia.lcdui.ItemContainer;
import com.calvolia.lcdui.Tab;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.HtmlContainer;
import com.calvolia.lcdui.ListDisplay;
import com.calvolia.lcdui.ListItem;
import com.calvolia.lcdui.ItemList;
import com.calvolia.lcdui.MenuItem2;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.EditField;
import com.calvolia.lcdui.Spacer;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.ScrollLayout;
import com.calvolia.lcdui.SelectBox;
import com.calvolia.lcdui.StaticItem;
import com.calvolia.lcdui.Paragraph;
import com.calvolia.lcdui.TextInputItem;
import com.calvolia.lcdui.TextLabel;
import com.calvolia.lcdui.TreeItem;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.ViewLock;
import com.calvolia.lcdui.VoiceInputItem;
import com.calvolia.lcdui.SlideListContainer;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.util.List;

/**
 * Holds one wrapped Element and the document it belongs to. The constructor hands the prototype
 * straight to the superclass, and element and context are assigned from outside after
 * construction.
 */
class DhsUiElementBridge extends com.google.a.b.g {
    //构造函数
    public DhsUiElementBridge(com.google.a.b.g _proto) {
        super(_proto);
    }
    
    /**
     * 底层元素对象
     */
    public Element element;
    
    /**
     * Owning document. Its host is the page that gets refreshed, relaid and parsed into. It is
     * null until assigned, and notifyChange and many cases dereference context.host without a null
     * check.
     */
    MscDocument context = null;
    
    /**
     * Maps the redraw level left by evalNative to a ViewLock.refresh of the host. 0 passes a null
     * element and 1 passes this bridge's element. Any other value, including the -1 start value,
     * skips the refresh. A case must therefore leave success at -1 when it changed nothing
     * visible.
     */
    void notifyChange(int success) {
        if (success == 0) {
            ViewLock.refresh(context.host, null);
        } else if (success == 1) {
            ViewLock.refresh(context.host, element);
        }
    }
    
    @Override
    public void evalNative(int fid, com.google.a.b.b_2 argv, int result, int argc) {
        // re and reo are shared scratch results. reo stays null unless a case assigns it, so a
        // ternary that falls back to reo yields null for element types that don't match.
        String re = null;
        Object reo = null;
        // tempI stays 0 unless a case assigns it. Cases that build a boolean or an alignment name
        // from it therefore treat a non-matching element as code 0.
        int tempI = 0;
        // Starts at -1, meaning no redraw. Cases set it to 0 or 1, or copy the redraw code
        // returned by a setter, and notifyChange reads it after the switch.
        int success = -1;
        
        // A bridge with no element ignores every fid, including those the superclass would handle,
        // and never reaches notifyChange.
        if(element == null) return ;
        
        // Every case that ends with break reaches notifyChange(success). The cases that use return
        // instead skip the refresh entirely.
        switch(fid) {
        case 70001 : {
            // A Tab keeps its type behind getType. Every other element exposes the plain type
            // field.
            if(element instanceof Tab){
                argv.a(result, ((Tab)element).getType());
            }else{
                argv.a(result, element.type);
            }
            break;
        }
        case 70002 : {
            // A Tab just stores the new type and redraws itself. Any other element goes through
            // ComponentBuilder.convertInputType, which can rebuild it as a different control.
            String style = argv.f(result);
            if(element instanceof Tab){
                ((Tab)element).setType(style);
                argv.a(result, style);
                success = 1;
            }else{
                // objs[0] is the element to use from now on. objs[1] is its redraw code, which is
                // parsed from its string form. For example, an Integer 1 becomes "1" and then 1. A
                // value whose text is not a byte makes Byte.parseByte throw NumberFormatException.
                Object[] objs = ComponentBuilder.convertInputType(context.host, element, style);
                // The bridge now points at the returned element, so later calls act on it. Nothing
                // here updates other references to the old element.
                element = (Element)objs[0];
                success = Byte.parseByte(String.valueOf(objs[1]));
            }
            break;
        }
        case 70003 : {
            // false asks getText for plain text without markup tags. Types that getText does not
            // list yield "".
            argv.a(result, getText(false));
            break;
        }
        case 70004 : {
            // Applies a script-supplied text value. Each type keeps its text in a different place,
            // and only changes that actually alter something set a redraw level.
            String vstr = argv.f(result);

            // An InputItem keeps its text in its text box rather than in the element itself.
            if(element instanceof InputItem) {
                ((InputItem)element).getTextBox().setText(vstr); success = 1;
            }else if(element instanceof Paragraph) {
                     // For a Paragraph the redraw code comes from appendText itself, so a failed
                     // or empty change can leave no refresh.
                     success = ((Paragraph)element).appendText(vstr, context.host);
            } else if(element instanceof MenuItem2) {
                // For an option, the value is stored on the MenuItem2, and then the owning select
                // is pushed the same value so that both stay in step.
                MenuItem2 selectItem = (MenuItem2)element;
                selectItem.setValue(vstr); success = 1;
                // A MenuItem2's parent, when set, must be a DateWheelList whose focusItem is a
                // SelectBox. Any other parent type makes these casts throw ClassCastException.
                DateWheelList wheelList = (DateWheelList)selectItem.parent;
                if(wheelList != null)//强制实现select控件的双向绑定
                {
                    ((SelectBox)wheelList.focusItem).setValueObject(selectItem.getValue());
                }
            } else if(element instanceof ItemContainer)
            {
                // An ItemContainer stores the text in its value field.
                ItemContainer ic = (ItemContainer)element;                
                // An equal or null value leaves success at -1, so repeated bindings of the same
                // text cause no redraw.
                if(vstr != null && !vstr.equals(ic.value))
                {
                    ic.value = vstr;                    
                    success = 1;
                }
            } else if(element instanceof ListContainer) {
                // Only a ListContainer whose current text is non-null and differs from the new
                // text is changed. Setting the same text again does not start another round of
                // binding updates.
                ListContainer expandBox = (ListContainer)element;
                //以下用来解决循环绑定。
                String current = expandBox.getText();
                if(current != null && !current.equals(vstr))
                {
                    expandBox.setText(context.host, vstr);
                    // Text inside a ListContainer can change the size of its enclosing Paragraph.
                    // That block is therefore laid out again at its current content width before
                    // the redraw.
                    Paragraph par = expandBox.getParentBlock();
                    if(par != null)
                    {
                        par.relayout(par.getContentWidth());
                        // 0 makes notifyChange refresh the host with no specific element. This
                        // suits a change that may have moved siblings in the Paragraph.
                        success = 0;
                    }else
                    {
                        success = 1;
                    }
                }
                
            } else if(element instanceof ExpandableItem) {
                // An ExpandableItem forwards the text to its content Paragraph. With no content
                // the value is dropped and success stays -1.
                ExpandableItem expandBox = (ExpandableItem)element;
                if(expandBox.content != null){
                    success = expandBox.content.appendText(vstr, context.host);
                }
            }
            break;
        }
        case 70005 : {
            // Reads the name each type exposes. The result stays null for an EditField and for
            // types with no branch.
            Object name = null;
            if(element instanceof TextElement) {
                name = ((TextElement)element).getName();
            }
            else if(element instanceof EditField)
            {
                //输入框始终是空的
            }
            else if(element instanceof InputItem) {
                // For an InputItem the name is the public name field, not a getter.
                InputItem inputItem = (InputItem)element;
                name = inputItem.name;
            } else if(element instanceof IconItem) {
                name = ((IconItem)element).getName();
            } else if(element instanceof MenuItem2) {
                // An option's name is its value, the same object that setValue writes under fid
                // 70006.
                name = ((MenuItem2)element).getValue();
            } else if(element instanceof ItemGroup) {
                name = ((ItemGroup)element).text;
            } else if(element instanceof SlideListContainer) {
                // A SlideListContainer is read through its BackgroundStyle view. Only an
                // AttachmentItem attachment yields a name, which is its file's name. Any other
                // attachment leaves null.
                BackgroundStyle mci = (BackgroundStyle)element;
                if(mci.attachment instanceof BinaryAttachmentPanel.AttachmentItem) {
                    name = ((BinaryAttachmentPanel.AttachmentItem)mci.attachment).getFile().getName();
                }
            } else if(element instanceof TreeItem) {
                name = ((TreeItem)element).getName();
            }
            argv.a(result, name);
            break;
        }
        case 70006 : {
            // Writes the name. Most branches return their setter's redraw code, while TreeItem
            // leaves success at -1.
            String vstr = argv.f(result);
            if(element instanceof TextElement) {
                // setName's return value is used directly as the redraw level passed to
                // notifyChange.
                success = ((TextElement)element).setName(vstr);
            } else if(element instanceof EditField) {
                //输入框始终是空的
            } else if(element instanceof InputItem) {
                InputItem inputItem = (InputItem)element;
                success = inputItem.setName(vstr);
            } else if(element instanceof ConnectionItem) {
                // A ConnectionItem keeps the name and the display name in step. It picks its icon
                // again from fileType, using "unknown" when fileType is null. It also retitles its
                // attachment view when it has one.
                ConnectionItem ci = (ConnectionItem)element;
                ci.setName(vstr);
                ci.displayName = vstr;
                String db = ci.fileType;
                ComponentBuilder.applyFileIcon(ci, db == null ? "unknown" : db);
                if(ci.attachment != null) {
                    ci.attachment.titleLabel.setText(vstr);
                }
                success = 1;
            } else if(element instanceof MenuItem2) {
                ((MenuItem2)element).setValue(vstr); success = 1;
            } else if(element instanceof IconItem) {
                // The IconItem's own setter decides whether a redraw is needed.
                success = ((IconItem)element).setName(vstr);
            } else if(element instanceof ItemGroup) {
                // After the rename, the current checked state is applied again unchanged, via
                // setChecked with the result of isChecked.
                success = ((ItemGroup)element).setName(vstr);
                ((ItemGroup)element).setChecked(((ItemGroup)element).isChecked());
            } else if(element instanceof SlideListContainer) {
                // For a SlideListContainer the rename goes to the file inside its AttachmentItem.
                // It also updates that file's display name and icon in the same way as the
                // ConnectionItem branch.
                BackgroundStyle mci = (BackgroundStyle)element;
                if(mci.attachment instanceof BinaryAttachmentPanel.AttachmentItem) {
                    ConnectionItem citem = ((BinaryAttachmentPanel.AttachmentItem)mci.attachment).getFile();
                    success = citem.setName(vstr);
                    citem.displayName = vstr;
                    String db = citem.fileType;
                    ComponentBuilder.applyFileIcon(citem, db == null ? "unknown" : db);
                }
            } else if(element instanceof TreeItem) {
                // A TreeItem is renamed and its text width is reset to the item's own width.
                // success is left at -1, so no refresh follows.
                TreeItem item = (TreeItem)element;
                item.setName(vstr);
                item.setTextWidth(((TreeItem)element).getWidth());
            }
            break;
        }
        case 70007 : {
            // Reads a title. The branches are tested in order, so an element that matches several
            // types uses the first matching branch.
            String title;
            if(element instanceof ItemBase)
            {
                title = ((ItemBase)element).getCaption();
            }else if(element instanceof SelectBox) {
                // getDisplayValue is cast to String. A display value of another type throws
                // ClassCastException.
                title = (String)((SelectBox)element).getDisplayValue();
            } else if(element instanceof ItemGroup) {
                title =  (String)((ItemGroup)element).value;
            } else if(element instanceof ScrollLayout) {
                title = ((ScrollLayout)element).getCaption();
            } else if(element instanceof ListItem) {
                title = ((ListItem)element).getText();
            }else {
                // Fallback for types with no branch: the generic value is cast to String.
                title = (String)element.getValue();
            }

            // A form control never reports a null title; null becomes "". Other elements can
            // report null.
            if(ComponentBuilder.isFormControl(element)){
                title = title == null ? "" : title;
            }
            argv.a(result, title);
            break;
        }
        case 70008 : {
            // The redraw level depends on type. DateTimeItem and MenuItem2 force a full refresh
            // (0), and TextLabel redraws nothing (-1). SelectBox and ScrollLayout leave success
            // at -1.
            String vstr = argv.f(result);
            // DateTimeItem parses the string through applyValue rather than storing it raw.
            if(element instanceof DateTimeItem){                    
                ((DateTimeItem)element).applyValue(vstr);
                success = 0;
            } else if(element instanceof ItemBase) {
                ((ItemBase)element).setItemValue(vstr);
                success = 1;
            } else if(element instanceof SelectBox) {
                ((SelectBox)element).selectByValue(vstr);
            }else if(element instanceof MenuItem2) {
                MenuItem2 mi = (MenuItem2)element;
                // If this option's value equals the owning SelectBox's value, it is the option
                // currently shown, so the select's display text is changed to the new title as
                // well.
                if(mi.parent != null) {
                    if(((DateWheelList)mi.parent).focusItem instanceof SelectBox) {
                        SelectBox selectItem = (SelectBox)((DateWheelList)mi.parent).focusItem;
                        // getValue must not be null here, or equals throws NullPointerException.
                        if(mi.getValue().equals(selectItem.getValue())){
                            selectItem.setDisplayText(vstr);
                        }
                    }
                }
                element.value = vstr;
                success = 0;
            } else if(element instanceof TextLabel) {
                element.value = vstr;
                success = -1;
            } else if(element instanceof EditField || element instanceof InputItem) {
                //文本输入框的title为空: its value is its text
                ((Component)element).setText(vstr);
                success = 0;
            } else if(element instanceof TextElement) {
                // state defaults to 1, so a TextElement that is not a button still redraws just
                // itself.
                int state = 1;
                // A "button" TextElement shows its name as its label, so the name is updated along
                // with the title. The name setter's code becomes the redraw level.
                if("button".equals(((TextElement)element).type)){
                    element.value = vstr;
                    state = ((TextElement)element).setName(vstr); 
                }else{
                    element.value = vstr;
                }
                success = state;
            } else if(element instanceof StaticItem) {
                StaticItem si = (StaticItem)element;
                si.setText(vstr); success = 1;
            } else if(element instanceof ScrollLayout){
                // The caption of a ScrollLayout changes, but success stays -1, so no refresh
                // follows.
                ScrollLayout cy = (ScrollLayout)element;
                cy.setCaption(vstr);
            } else if(element instanceof ListItem) {
                ListItem ti = (ListItem) element;
                ti.setText(vstr); success = 1;
            } else {
                // Any other type just stores the string in value and redraws itself.
                element.value = vstr;
                success = 1;
            }
            break;
        }
        case 70009 : {
            // success is set to -1 explicitly so that reading visibility never triggers a refresh.
            argv.a(result, element.isVisible());
            success = -1;
            break;
        }
        case 70010 : {
            String vstr = argv.f(result);
            // parseBool is given true as its second argument.
            boolean sp = PlatformUtil2.parseBool(vstr, true);
            // The value is compared with the current visibility first. An unchanged value leaves
            // success at -1. A real change sets ViewLock.layoutChanged so that layout is redone,
            // and then redraws the element.
            if(element.isVisible() != sp){
                ViewLock.layoutChanged = true;
                element.setVisible(sp);
                success = 1;
            }
            break;
        }
        case 70011 : {
            // The click URL is read from whichever member each type uses. A ConnectionItem uses
            // its url field. A null URL becomes "".
            String url = null;
            if(element instanceof Spacer) {
                url = ((Spacer)element).getClickUrl();
            } else if(element instanceof TextElement) {
                url = ((TextElement)element).getClickUrl();
            } else if(element instanceof ConnectionItem) {
                ConnectionItem ci = (ConnectionItem)element;
                url = ci.url;
            } else if(element instanceof IconItem) {
                IconItem ii = (IconItem)element;
                url = ii.getClickUrl();
            } else if(element instanceof ItemContainer) {
                ItemContainer ic = (ItemContainer)element;
                url = ic.getClickUrl();
            } else if(element instanceof IconItem) {
                url = ((IconItem)element).getClickUrl();
            } else if(element instanceof ExpandableItem) {
                url = ((ExpandableItem)element).getClickUrl();
            } else if(element instanceof Paragraph) {
                url = ((Paragraph)element).getClickUrl();
            } else  if(element instanceof TreeItem) {
                url = ((TreeItem)element).getClickUrl();
            }
            argv.a(result, url == null ? "" : url);
            break;
        }
        case 70012 : {
            String url = argv.f(result);
            // A URL starting with "jsdata:" is ignored for every type except ConnectionItem. This
            // case returns before notifyChange, so no refresh happens. url must not be null, or
            // startsWith throws.
            if(url.startsWith("jsdata:")&& !(element instanceof ConnectionItem)) {
                //处理从msc返回的clickurl
                return;
            }
            if(element instanceof Spacer) {
                Spacer ci = (Spacer)element;
                ci.setClickUrl(url);
            } else if(element instanceof TextElement) {
                ((TextElement)element).setClickUrl(url);
            } else if(element instanceof ConnectionItem) {
                // A ConnectionItem stores the URL in both url and the click URL. An http URL marks
                // it remote. Nothing here resets remote to false, so once set it stays set.
                ConnectionItem ci = (ConnectionItem)element;
                ci.url = url;
                ci.setClickUrl(url);
                if(StringUtils.isHttpUrl(url))
                {
                    ci.remote = true;
                }
                if(!ci.remote)
                {  
                    // Only items still not remote get the "localization" network type.
                    ci.networkType = "localization";
                }
            } else if(element instanceof IconItem) {
                // An IconItem gets a new ClickListener on every call, replacing any listener it
                // had. The listener turns the captured URL into a request when the icon is
                // clicked.
                final IconItem ii = (IconItem)element;
                ii.setClickUrl(url);
                ClickListener cl = new ClickListener() {
                    @Override
                    public void componentClick(Component comp, int vid, int mx, int my) {
                        // The icon is highlighted before the request is built, so the press is
                        // visible while the link is processed.
                        ii.setHighlighted(true);
                        RequestBase req;
                        // An http URL becomes an HttpRequest2 with the item's cache value as cache
                        // control, but only if HttpRequest2.isValidCacheControl accepts it. Any
                        // other URL becomes a bridge request.
                        if(StringUtils.isHttpUrl(url))
                        {
                            HttpRequest2 r = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                            r.setUrl(url);
                            String ct = ii.getCacheValue();
                            if(HttpRequest2.isValidCacheControl(ct))
                            {
                                r.cacheControl = ct;
                            }
                            req = r;
                        }
                        else
                        {
                            req = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
                        }
                        // The target is read from the bridge's current element at click time, not
                        // from ii. That element must still be an IconItem when the click happens,
                        // or the cast throws.
                        req.setWindowTarget(((IconItem)DhsUiElementBridge.this.element).getTarget());
                        // UiManager.processLink is handed the finished request together with its
                        // window target.
                        UiManager.getInstance().processLink(req);
                    }
                };
                ii.setListener(cl);
            } else if(element instanceof Paragraph) {
                ((Paragraph)element).setClickUrl(url);
            } else if(element instanceof ItemContainer) {
                // An ItemContainer always gets the new click URL. A listener is created only when
                // it has none yet, so an existing listener is kept.
                final ItemContainer ic = (ItemContainer)element;
                ic.setClickUrl(url);
                if(ic.getListener() == null)
                {
                    ClickListener cl = new ClickListener() {
                        @Override
                        public void componentClick(Component comp, int vid, int mx, int my) {
                            RequestBase req;
                            if(StringUtils.isHttpUrl(url))
                            {
                                HttpRequest2 r = RequestFactory.createHttpRequest(AppSettings.extraInfo);
                                req = r;
                                r.setUrl(url);
                            }
                            else
                            {
                                req = RequestFactory.createBridgeRequest(url, AppSettings.extraInfo);
                            }
                            // The window target is read from the container when clicked, so a
                            // later target change via fid 70046 takes effect without rebuilding
                            // the listener.
                            req.setWindowTarget(ic.getTarget());
                            UiManager.getInstance().processLink(req);
                        }
                    };
                    ic.setListener(cl);
                }
            } else if(element instanceof IconItem) {
                ((IconItem)element).setClickUrl(url);
            } else if(element instanceof ExpandableItem) {
                ExpandableItem ei = (ExpandableItem)element;
                ei.setClickUrl(url);
            } else if(element instanceof TreeItem) {
                ((TreeItem)element).setClickUrl(url);
            }

            break;
        }
        case 70013 : {
            // Reads the source or link of an image-like element. A null value and element types
            // with no branch both yield "".
            String rtext = null;
            if(element instanceof Spacer) {
                Spacer ci = (Spacer)element;
                rtext = ci.getSrc();
            } else if(element instanceof TextElement) {
                TextElement lk = (TextElement)element;
                rtext = lk.getLink();
            } else if(element instanceof PointerGauge) {
                rtext = ((PointerGauge)element).getSrc();
            }else if(element instanceof Paragraph){
            	rtext = ((Paragraph)element).getSrc();
            }
            argv.a(result, rtext == null ? "" : rtext);
            break;
        }
        case 70014 : {
            // Spacer and TextElement return setLink's redraw code. PointerGauge and Paragraph load
            // the new source but leave success at -1.
            String vstr = argv.f(result);
            if(element instanceof Spacer) {
                Spacer ci = (Spacer)element;
                success = ci.setLink(vstr, true);
            } else if(element instanceof TextElement) {
                TextElement lk = (TextElement)element;
                success = lk.setLink(vstr, true);
            } else if(element instanceof PointerGauge) {
                PointerGauge  ci = (PointerGauge)element;
                ci.setSrc(vstr);
            } else if(element instanceof Paragraph){
            	((Paragraph)element).loadSource(vstr, true);
            }
            break;
        }
        case 70015 : {
            // A null id and an empty id both yield "", so scripts never see null here.
            if(element.id != null && !element.id.equals(""))
            {
                argv.a(result, element.id);
            }else 
            {
                argv.a(result, "");
            }
            break;
        }
        case 70016 : {
            String vstr = argv.f(result);
            // Assigning the id has no visible effect, so success stays -1. A null id reads back as
            // "".
            element.id = vstr;
            break;
        }
        case 70017 : {
            // The child to append is the binding at result + 2. The first block returns early,
            // with no redraw, when that child is already present, so appending twice does not
            // duplicate it. ListContainer has no such check.
            ElementBinding bc = (ElementBinding)argv.e(result + 2);
            // ie is the child element to attach. The first block below only detects duplicates.
            // The second block performs the attach.
            Element ie = bc.element;
            if(element instanceof ExpandableItem){
                Paragraph content = ((ExpandableItem)element).content;
                if(content != null) {
                    // Children are walked from firstChild through prevSibling. ie.equals is used
                    // for the comparison, so ie must not be null here.
                    for(Component cur = ((BackgroundStyle)content).firstChild;cur!= null; cur = cur.prevSibling){
                        if(ie.equals(cur)){
                            return;
                        }
                    }
                }
            }
            else if(element instanceof SlideListContainer){
                for(Component cur = ((BackgroundStyle)element).firstChild;cur!= null; cur = cur.prevSibling){
                    if(ie.equals(cur)){
                        return;
                    }
                }
            }
            else if(element instanceof Container){
                Container c = (Container)element;
                if(c.items != null)
                {
                    // A Container checks its items list instead of walking siblings.
                    if(c.items.contains(ie))return;
                }
            }
            else if(element instanceof Tab ){
            	List cildren = ((Tab)element).getChildren();
            	if(cildren != null && cildren.contains(ie)){
            		return;
            	}
            }
            else if(element instanceof BackgroundStyle){
                for(Component cur = ((BackgroundStyle)element).firstChild; cur!=null; cur = cur.prevSibling){
                    if(ie.equals(cur)){
                        return;
                    }
                }
            }else if(element instanceof SelectBox){
               // A SelectBox looks among the options in its dropdown content, so dropdownContainer
               // and its content must be non-null.
               for(Component cur = ((SelectBox)element).dropdownContainer.content.firstChild; cur!=null; cur = cur.prevSibling){
                   if(ie.equals(cur)){
                       return;
                   }
               }
            }
            else if(element instanceof ListContainer){
            }else if(element instanceof GridMenu){
               for(Component cur = ((GridMenu)element).firstChild; cur!=null; cur = cur.prevSibling){
                   if(ie.equals(cur)){
                       return;
                   }
               }
            }
           
            
            // Attach step. The target's type decides how the child is added, and several branches
            // also require the child to have a specific type.
            if(element instanceof ExpandableItem){
                ((ExpandableItem)element).addChild(context.host, ie);
            }
            else if(element instanceof SelectBox){
                ((SelectBox)element).setCurrentItem((MenuItem2)ie);
            }
            else if(element instanceof SlideListContainer){
                ((SlideListContainer)element).addElement(context.host, (Component)ie);
            }
            else if (element instanceof IconGrid){
                
            	((IconGrid)element).append((Component) ie);
                // An ItemBase is told which IconGrid it joined only after it has been appended.
                if(ie instanceof ItemBase)
                {
                    ((ItemBase)ie).onAttached((IconGrid)element);
                }
            }
            else if (element instanceof BinaryAttachmentPanel) {
                BinaryAttachmentPanel panel = (BinaryAttachmentPanel)element;
                ConnectionItem ci = (ConnectionItem)ie;
                // For a BinaryAttachmentPanel, StorageTools.bindEvent adds the file to the panel
                // together with its events. The child must be a ConnectionItem, or the cast
                // throws.
                StorageTools.bindEvent(context.host, panel, ci);
            } else if(element instanceof Paragraph) {
            	((Paragraph)element).addChild(ie);
            } else if(element instanceof ListContainer) {
                ((ListContainer)element).addChild(context.host, ie);
            } else if(element instanceof HtmlContainer) {
                ((HtmlContainer)element).addChild(ie);
            } else if(element instanceof Tab && ie instanceof IconItem) {
            	((Tab)element).addTab((IconItem)ie, context.host);
            }else if(element instanceof ItemList && ie instanceof ListItem){
            	((ItemList)element).addItem((ListItem)ie);
            } else if(element instanceof ListDisplay) {
                // A ListDisplay accepts only TreeItem children. Other children are skipped here,
                // yet their parent is still set below and success is still 1.
                if(ie instanceof TreeItem) {
                    ((ListDisplay)element).addItem((TreeItem)ie);
                    ViewLock.layoutChanged = true;
                }
            } else if(element instanceof TextInputItem) {
                if(ie instanceof TreeItem) {
                    ((TextInputItem)element).pageLayout.getModel().addItem((TreeItem)ie);
                    ViewLock.layoutChanged = true;
                }
            } else if(element instanceof TreeItem) {
                if(ie instanceof TreeItem) {
                    ((TreeItem)element).addChild((TreeItem)ie);
                    ViewLock.layoutChanged = true;
                }
            } else if(element instanceof GridMenu) {
                // For a GridMenu, appending updates both the display and the gm.items list, so the
                // two must always change together.
                GridMenu gm = (GridMenu)element;
                if(ie instanceof ItemBase) {
                    ItemBase item = (ItemBase)ie;
                    // In GridMenu layout mode "1" the menu holds ItemBase entries; in any other
                    // mode it holds TextElement entries. A child of the other kind is rebuilt as the
                    // matching kind with the same layout and render params. The script's binding
                    // is then pointed at the new object, so later calls on that handle reach what
                    // is actually shown.
                    if("1".equals(gm.getLayoutMode())) {
                        // The item is laid out with the icon taking iconWidth and the caption
                        // taking the rest. For example, a width of 200 with an icon width of 40
                        // leaves 160 for the caption.
                        ComponentBuilder.layoutItem(item.iconWidth, item.getWidth() - item.iconWidth, false, item, item.captionLayout);
                        gm.append(item);
                        gm.items.add(item);
                    } else {                        
                        // The TextElement built from the item receives the item's attributes,
                        // style, icon and image, so it looks the same as the item it replaces.
                        TextElement te = ComponentBuilder.toItem(item);

                        te.attributes = item.attributes;
                        te.style = item.style;
                        te.setSlotData(item.getIcon(), 0);
                        gm.append(te);
                        te.image = item.image;
                        gm.items.add(te);
                        ((ElementBinding)argv.e(result + 2)).element = te;
                    }
                    
                } else if(ie instanceof TextElement) {
                    TextElement te = (TextElement)ie;
                    if(!"1".equals(gm.getLayoutMode())) {
                        gm.append(te);
                        gm.items.add(te);
                    } else {
                        // The reverse conversion: a TextElement becomes an ItemBase that keeps its
                        // attributes, style and text style.
                        ItemBase item = ComponentBuilder.toPage(te);
                        item.attributes = te.attributes;
                        item.style = te.style;
                        item.setTextStyle(te.textStyle);
                        gm.append(item);
                        gm.items.add(item);
                        
                        ((ElementBinding)argv.e(result + 2)).element = item;
                    }
                }                
            }
           // Every target except ExpandableItem gets ie.parent set to the wrapped element,
           // including targets whose branch attached nothing. When a GridMenu rebuilt the child,
           // this sets the parent of the original ie, not of the replacement.
           if(!(element instanceof ExpandableItem)&&ie!=null){
            ie.parent = element;
            }
            //放置元素可能大小变化
            success = 1;
            break;
        }
        case 70018 : {
            // Element types not listed below read false.
            boolean is = false;
            if(element instanceof ItemBase) {
                is = ((ItemBase)element).selected;
            } else if(element instanceof ItemGroup) {
                is = ((ItemGroup)element).isChecked();
            } else if(element instanceof ExpandableItem) {
                is = ((ExpandableItem)element).isExpanded();
            }
            argv.a(result, is);
            break;
        }
        case 70019 : {
            // The new state is applied only while the element is enabled. A disabled element keeps
            // its state and leaves success at -1.
            boolean is = argv.a(result);
            if(element.isEnabled()){
                if(element instanceof ItemBase) {
                    ((ItemBase)element).setSelected(is);
                } else if(element instanceof ItemGroup) {
                    ((ItemGroup)element).setChecked(is);
                } else if(element instanceof ExpandableItem) {
                    ((ExpandableItem)element).setExpanded(is);
                }
                // success 0 is set for any enabled element, including types with no branch that
                // changed nothing.
                success = 0;
            }            
            break;
        }
        case 70020 : {
            // Only a ConnectionItem has a file type. Other types fall back to the null in reo.
            argv.a(result, element instanceof ConnectionItem ? ((ConnectionItem)element).fileType : reo);
            break;
        }
        case 70021 : {
            String vstr = argv.f(result);
            if(element instanceof ConnectionItem) {
                ConnectionItem ci = (ConnectionItem)element;
                // After the file type changes, applyFileIcon picks the icon from the new value.
                // success is 1 for every element type.
                ci.fileType = vstr;
                ComponentBuilder.applyFileIcon(ci, vstr);
                if(ci.attachment != null) {
                    // The attachment view is laid out again from the file (its new icon) after the
                    // type changes.
                    ci.attachment.layoutItem();
                }
            }
            success = 1;
            break;
        }
        case 70022: {
            // Nothing is passed to argv.a for a non-ConnectionItem.
            if(element instanceof ConnectionItem){
                argv.a(result, ((ConnectionItem)element).networkType);
            }
            break;
        }
        case 70024 : {
            if(element instanceof ConnectionItem){
                // ConnectionItem and BinaryAttachmentPanel keep this flag under different names.
                // tempI converts both to 0 or 1, and any other type reads 0, which becomes false.
                tempI =  ((ConnectionItem)element).canDelete ? 1 : 0;
            }else if (element instanceof BinaryAttachmentPanel) {
                tempI = ((BinaryAttachmentPanel)element).allowDelete ? 1 : 0;
            }
            argv.a(result, tempI != 0);
            break;
        }
        case 70025 : {
            boolean is = argv.a(result);
            // Besides storing canDelete, a ConnectionItem always gets deletable set to true,
            // whatever the new value is.
            if(element instanceof ConnectionItem){
                ((ConnectionItem)element).canDelete = is;
                ((ConnectionItem)element).deletable = true;
            }else if (element instanceof BinaryAttachmentPanel) {
                ((BinaryAttachmentPanel)element).setAllowDelete(is);
            }
            break;
        }
        case 70026 : {
            argv.a(result, element.isEnabled());
            break;
        }
        case 70027 : {
            // A blank string counts as "true", so an empty attribute enables the element. vstr
            // must not be null, or trim throws.
            String vstr = argv.f(result);
            if(vstr.trim().equals("")) {
                vstr = "true";
            }
            element.setEnabled(PlatformUtil2.parseBool(vstr, true));
            success = 0;
            break;    
        }
        case 70028 :
        {
            // Only Component elements get a list from StorageTools.buildChildNodes. Others get the
            // null held in reo.
            argv.a(result, element instanceof Component ? StorageTools.buildChildNodes(context, element) : reo);
            break;
        }
        case 70029 : {
            // The argument must hold ElementBinding entries. A GridMenu is emptied and their
            // elements are appended in array order. gm.items is not changed here.
            com.google.a.b.b_2 ca = (com.google.a.b.b_2)argv.e(result);
            
            if(element instanceof GridMenu) {
                GridMenu mb = (GridMenu)element;
                mb.resetContent();
                for(int i=0; i<ca.a(); i++){
                    ElementBinding bc = (ElementBinding)ca.e(i);
                    mb.append((Component)bc.element);
                }
            }
            // success is 1 even when the element is not a GridMenu.
            success = 1;
            break;
        }
        case 70030: {
            ElementBinding bind = null;
            if(element instanceof BinaryAttachmentPanel) {
                // A BinaryAttachmentPanel returns the script object of its menu. Any other type
                // gets a new ElementBinding with no element, and per the null check at the top
                // every call on it does nothing.
                BinaryAttachmentPanel bap = (BinaryAttachmentPanel)element;
                bap.getMenu();
                bind = (ElementBinding) bap.getMenu().getScriptObject(context);
            } else {
                bind = new ElementBinding(context);
            }
            
            argv.a(result, bind);
            break;
        }
        case 70031 :
        {
            // 颜色补足为六位十六进制，前加 #
            if(element instanceof Divider)
            {
                // Pads the hex text to six digits. For example, borderColor 0xFF gives "ff",
                // length 2, which gets "0000" and becomes "#0000ff". Hex text of seven or eight
                // characters gets no padding.
                String hexString = Integer.toHexString(((Divider)element).borderColor);
                int strLength = hexString.length();
                String pix = strLength == 1 ? "00000" : (strLength == 2 ? "0000" : (strLength == 3 ? "000" : (strLength == 4 ? "00" : (strLength == 5 ? "0" : (strLength == 6 ? ""
                        : "")))));
                reo = "#" + pix + hexString;
            } 
            else if(element instanceof ListContainer)
            {
                // A ListContainer that has a non-empty color string reports it as stored, with no
                // padding.
                re = ((ListContainer)element).colorValue;
                reo = re;
                // A ListContainer with no color or an empty color reports the palette default, padded
                // the same way.
                if(reo == null || re.equals(""))
                {
                    String hexString = Integer.toHexString(ColorPalette.defaultColor);
                    int strLength = hexString.length();
                    String pix = strLength == 1 ? "00000" : (strLength == 2 ? "0000" : (strLength == 3 ? "000" : (strLength == 4 ? "00" : (strLength == 5 ? "0"
                            : (strLength == 6 ? "" : "")))));
                    reo = "#" + pix + hexString;
                }
            }
            argv.a(result, reo);
            break;
        }
        case 70032 :
        {
            // A ListContainer passes the raw string to setColor. A Divider first parses it into an
            // int with StringUtils.parseColor. Both return their setter's redraw code.
            String color = argv.f(result);
            if(element instanceof ListContainer)
            {
                success = ((ListContainer)element).setColor(color);
            }
            else if(element instanceof Divider)
            {
                int value = StringUtils.parseColor(color);
                success = ((Divider)element).setBorderColor(value);
            }
            
            break;
        }
        case 70033 :
        {
            if(element instanceof Divider)
            {
                // A Divider reports its size as a decimal string.
                reo = String.valueOf(((Divider)element).getSize());
            }
            else if (element instanceof ListContainer)
            {
                // A ListContainer with no font size reports "m".
                re = ((ListContainer)element).fontSize;
                reo = re;
                if(reo == null || re.equals(""))
                {
                    reo = "m";
                }
            }
            argv.a(result, reo);
            break;
        }
        case 70034 :
        {
            if(element instanceof ListContainer)
            {
                // ListContainer takes the size as a string. A Divider takes its border width from
                // argv.b instead.
                success = ((ListContainer)element).setFontSize(argv.f(result));
            }
            else if(element instanceof Divider)
            {
                success = ((Divider)element).setBorderWidth(argv.b(result));
            }
            
            break;
        }
        case 70035 :
        {
            // The same constant is returned whatever the element is.
            argv.a(result, "undefined");
            break;
        }
        case 70036 :
        {
            // Loads markup into a Paragraph. The action is either markup text or an XMLElement,
            // and both are wrapped under an "msc" root before loading.
            Object action = argv.e(result);
            if(element instanceof Paragraph)
            {
                Object root;
                if(action instanceof String)
                {
                    try
                    {
                        // The fragment is wrapped in <msc> and </msc> so that text with several
                        // top-level elements still forms one document. It is then parsed from its
                        // UTF-8 bytes.
                        StringBuffer xmlData = new StringBuffer();
                        xmlData.append("<msc>").append((String)action).append("</msc>");
                        root = StringUtils.parseXmlBytes(xmlData.toString().getBytes("utf-8"));
                    }
                    catch(Exception e)
                    {
                        // A parse failure is printed and leaves root null. tempI then becomes -1
                        // and nothing is loaded or redrawn.
                        e.printStackTrace();
                        root = null;
                    }                            
                }
                else if(action instanceof XMLElement)
                {
                    // An XMLElement's children are copied under a new "msc" element created by
                    // DomUtils. The Paragraph then receives the same shape of root as in the
                    // string path.
                    root = DomUtils.createElement(null, "msc");
                    DomUtils.appendChildren(root, ((XMLElement)action).handle, 2);
                }
                else
                {
                    root = null;
                }
                if(root != null){
                    // ViewLock is reset before runMsc loads and lays out the new children.
                    ViewLock.reset();
                    runMsc(root);
                }else{
                    tempI = -1;
                }
                // After a successful load tempI is still 0, so the whole host is refreshed. A
                // non-Paragraph leaves success at -1.
                success = tempI;
            }
            break;
        }
        case 70037: {
            if (element instanceof Component) {
                // Reports the width in its text form. Nothing is passed to argv.a for a
                // non-Component.
                argv.a(result, ((Component)element).getWidthText());
            }
            break;
        }
        case 70038: {
            String width = argv.f(result);
            if (element instanceof Spacer) {
                Spacer pe = (Spacer)element;
                // For a Spacer, parseWidth returns the new pixel width, and a negative result
                // means it was rejected. On success the image is rescaled to that width at the
                // current height.
                int newWidth = ComponentBuilder.parseWidth(width, pe);
                if (newWidth >= 0 ) {
                    if (pe != null && pe.image != null) {
                        pe.image.setSurface(
                                CanvasDrawer.scaleImage(
                                        pe.image.getSurface(),
                                        newWidth, pe.getHeight()));
                    }
                    success = 1;
                } else {
                    // A rejected width sets -1, so no redraw happens.
                    success = -1;
                }
            } else if (element instanceof Component) {
                // Other Components use parseWidth only for its effect on the element, and its
                // return value is ignored.
                ComponentBuilder.parseWidth(width, (Component)element);
                success = 1;
            }
            break;
        }
        case 70039: {
            if (element instanceof Component) {
                argv.a(result, ((Component)element).getHeightText());
            }
            break;
        }
        case 70040: {
            String height = argv.f(result);
            if (element instanceof Spacer) {
                Spacer pe = (Spacer)element;
                // Mirrors the width case, using parseLength. For a Spacer the image keeps its
                // width and takes the new height. Besides Spacer, only a Paragraph accepts a
                // height.
                int newHeight = ComponentBuilder.parseLength(height, pe);
                if (newHeight >= 0 ) {
                    if (pe != null && pe.image != null) {
                        pe.image.setSurface(
                                CanvasDrawer.scaleImage(
                                        pe.image.getSurface(),
                                        pe.getWidth(), newHeight));
                    }
                    success = 1;
                } else {
                    success = -1;
                }
            } else if (element instanceof Paragraph) {
                ComponentBuilder.parseLength(height, (Paragraph)element);
                success = 1;
            }
            break;
        }
        case 70041: {
            Object source = null;
            if (element instanceof HtmlContainer) {
                // An HtmlContainer reads the source of its parent CachedPage. A BackgroundStyle
                // reports its source only when styleInfo is set, and null otherwise.
                Element item = ((HtmlContainer)element).parent;
                if (item instanceof CachedPage) {
                    source = ((CachedPage)item).source;
                }
            } else if (element instanceof BackgroundStyle) {
                if (((BackgroundStyle)element).styleInfo != null) {
                    source =  ((BackgroundStyle)element).source;
                }
            }
            argv.a(result, source);
            break;
        }
        case 70042: {
            String source = argv.f(result);
            if (element instanceof HtmlContainer) {
                Element item = ((HtmlContainer)element).parent;
                if (item instanceof CachedPage) {
                    // Mirrors the read path. An HtmlContainer whose parent is not a CachedPage
                    // leaves success at -1.
                    success = ((CachedPage)item).setSource(source);
                }
            } else if (element instanceof BackgroundStyle) {
                success = ((BackgroundStyle)element).setSource(source);
            }
            break;
        }
        case 70043:
        {
            String color = null;
            if(element instanceof BackgroundStyle)
            {
                // A HtmlContainer has no svg color of its own; both reading and writing go to the host
                // panel.
                if(element instanceof HtmlContainer)
                {
                    color = ((BackgroundStyle)context.host).getSvgColor();
                }
                else
                {
                    color = ((BackgroundStyle)element).getSvgColor();
                }
            }
            // Here the color is already a hex string, so the padding depends on its length. For
            // example, "ff" becomes "#0000ff". A null color yields the null in reo.
            int strLength = color == null ? 0 : color.length();
            String pix = strLength == 1 ? "00000" : (strLength == 2 ? "0000" : (strLength == 3 ? "000" : (strLength == 4 ? "00" : (strLength == 5 ? "0" : (strLength == 6 ? ""
                    : "")))));
            argv.a(result, color == null ? reo : "#" + pix + color);
            break;
        }
        case 70044 :
        {
            String color =  argv.f(result);
            if(element instanceof BackgroundStyle)
            {
                if(element instanceof HtmlContainer)
                {
                    // For an HtmlContainer, applyBackgroundImage is given the raw string and the
                    // host panel. Other BackgroundStyle elements parse the string as a color and
                    // return setSvgColor's redraw code.
                    BackgroundStyle pcp = (BackgroundStyle)context.host;
                    ComponentBuilder.applyBackgroundImage(pcp, color);
                    success = 1;
                }
                else 
                {
                    BackgroundStyle dp = (BackgroundStyle)element;
                    success = dp.setSvgColor(StringUtils.parseColor(color));
                }
            }
            break;
        }
        case 70045: {
            // Reads the link target. Only "_blank" is reported as it is; null, and any other
            // value, is reported as "_self".
            String target = null;
            if (element instanceof TextElement) {
                target = ((TextElement)element).getTarget();
            } else if (element instanceof MenuItem2) {
                target = ((MenuItem2)element).getTarget();
            } else if (element instanceof ItemBase) {
                target = ((ItemBase)element).getTarget();
            } else if (element instanceof Spacer) {
                target = ((Spacer)element).getTarget();
            } else if (element instanceof ItemContainer) {
                target = ((ItemContainer)element).getTarget();
            } else if (element instanceof IconItem) {
                target = ((IconItem)element).getTarget();
            } else if (element instanceof VoiceInputItem) {
                target = ((VoiceInputItem)element).getTarget();
            } else if (element instanceof TreeItem) {
                target = ((TreeItem)element).getTarget();
            }
            
            argv.a(result, target != null && target.equals("_blank") ? "_blank" : "_self");
            break;
        }
        case 70046: {
            // The target is normalized before storing: "_blank" stays, and everything else,
            // including null, becomes "_self". success stays -1, so no refresh follows.
            String target = "_self";
            String arg = argv.f(result);
            if ("_blank".equals(arg)) {
                target = "_blank";
            } 
            
            if (element instanceof TextElement) {
                ((TextElement)element).setTarget(target);
            } else if (element instanceof MenuItem2) {
                ((MenuItem2)element).setTarget(target);
            } else if (element instanceof ItemBase) {
                ((ItemBase)element).setTarget(target);
            } else if (element instanceof Spacer) {
                ((Spacer)element).setTarget(target);
            } else if (element instanceof ItemContainer) {
                ((ItemContainer)element).setTarget(target);
            } else if (element instanceof Paragraph) {
                ((Paragraph)element).setTarget(target);
            } else if (element instanceof IconItem) {
                ((IconItem)element).setTarget(target);
            } else if (element instanceof VoiceInputItem ) {
                ((VoiceInputItem)element).setTarget(target);
            } else if (element instanceof TreeItem ) {
                ((TreeItem)element).setTarget(target);
            }
            break;
        }
        case 70047: {
            // Reports the element's name, with null shown as "".
            String vAlign = element.getName();
            argv.a(result, vAlign == null ? "" : vAlign);
            break;
        }
        case 70048: {
            String align = argv.f(result);
            
            // On an ItemGroup this value sets the checked value instead of the name.
            if (element instanceof ItemGroup) {
                ((ItemGroup)element).setValueText(align);
            } else {
                // Every element type other than ItemGroup gets the string as its name.
                element.setName(align);
            }
            break;
        }
        case 70049: {
            argv.a(result, element.isReadOnly());
            break;
        }
        case 70050: {
            String value = argv.f(result);
            
            // An attribute written as "readonly" counts as true. Boolean.parseBoolean accepts only
            // "true", ignoring case, so null or any other string gives false.
            if ("readonly".equals(value)){
                value = "true";
            }
            boolean boolValue = Boolean.parseBoolean(value);
            element.setReadOnly(boolValue);
            // success 0 is set for every element, changed or not.
            success = 0;
            break;
        }
        case 70051: {
            // Only an EditField has a tip (its hint); other types report "".
            argv.a(result, element instanceof EditField ? ((EditField)element).getHint() : "");
            break;
        }
        case 70052: {
            String newTip = argv.f(result);
            if (element instanceof EditField) {
                EditField modElement = (EditField)element;
                // The hint is applied and the field refreshed at once. success stays -1, so
                // notifyChange adds no refresh.
                modElement.setHint(newTip); modElement.refreshDisplay();
            }
            break;
        }
        case 70053: {
            // A non-SelectBox reports false.
            argv.a(result, element instanceof SelectBox ? ((SelectBox)element).checkMarked : false);
            break;
        }
        case 70054: {
            boolean bool = argv.a(result);
            if (element instanceof SelectBox) {
            	SelectBox element2 = (SelectBox)element;
                // Only the flag is stored. No relayout or refresh is asked for.
                element2.checkMarked = bool;
            }
            break;
        }
        case 70055: {
            // Child lists exist for SelectBox, BinaryAttachmentPanel and IconGrid. Other types
            // report the null in reo.
            argv.a(result, element instanceof SelectBox || 
                    element instanceof BinaryAttachmentPanel ||
                    element instanceof IconGrid
                    ? StorageTools.buildChildNodes(context, element) : reo);
            break;
        }
        case 70056: {
            // Each entry's element must be a MenuItem2. options stays null while the list is
            // rebuilt and is assigned once all item values are collected in order.
            com.google.a.b.b_2 ca = (com.google.a.b.b_2)argv.e(result);
            if (element instanceof SelectBox) {
                SelectBox cpe = (SelectBox)element;
                cpe.options = null;
                // When the dropdown exists, the current value is cleared and the old options
                // removed before the new ones are added through setCurrentItem.
                if (cpe.dropdownContainer != null && cpe.dropdownContainer.content != null) {
                    cpe.setValueObject("");
                    cpe.dropdownContainer.content.resetContent();
                }
                String[] opts = new String[ca.a()];
                for (int i = 0; i < ca.a(); i++) {
                    MenuItem2 opt = (MenuItem2)((ElementBinding)ca.e(i)).element;
                    opts[i] = opt.getItemValue();
                    cpe.setCurrentItem(opt);
                }
                cpe.options = opts;
            }
            // success 0 is set even for elements that are not a SelectBox.
            success = 0;
            break;
        }
        case 70057: {
            // Starts as true. Each branch below either overwrites it or clears it.
            boolean selected = true;
            if (element instanceof MenuItem2){
                //把menuitem当作option对待
                MenuItem2 menuItem = (MenuItem2) element;
                // An option counts as selected only if it is the selectedItem of the SelectBox
                // that owns its wheel list. Every other element type reports false, except
                // TreeItem and ListItem.
                DateWheelList dwlist = (DateWheelList)menuItem.parent;
                // The owning SelectBox is found through the option's DateWheelList parent. An
                // option that has no parent counts as not selected.
                SelectBox select = dwlist == null ? null : (SelectBox)dwlist.focusItem;
                if (select == null || select.selectedItem == null 
                        || !select.selectedItem.equals(menuItem)){
                    selected = false;
                }
            } else if (element instanceof TreeItem){
                selected = ((TreeItem) element).isSelected();
            } else if (element instanceof ListItem){
            	selected = ((ListItem) element).isSelected();
            } else {
                selected = false;
            }
            argv.a(result, selected);
            break;
        }
        case 70058: {
            boolean bool = argv.a(result);
            
            if (element instanceof MenuItem2) {
                MenuItem2 menuItem = (MenuItem2) element;
                // Selecting an option makes it the select's selectedItem. The select's value and
                // display text are copied from the option, and the previously selected option is
                // unflagged first.
                if(bool){
                    // 选中时设置当前值，并把 select 的选中项设为该 menuItem
                    menuItem.setSelected(bool);
                    
                    DateWheelList dwlist = (DateWheelList)((MenuItem2)element).parent;
                    if(dwlist != null)
                    {
                        SelectBox selectItem = (SelectBox)dwlist.focusItem;
                        selectItem.setValueObject(menuItem.getValue());
                        selectItem.setDisplayText(menuItem.getCaption());
                        if(selectItem.selectedItem != null) selectItem.selectedItem.setSelected(false);
                        selectItem.selectedItem = menuItem;
                        selectItem.selectedItem.setSelected(true);
                    }
                    
                }else{
                    //deselect
                    menuItem.setSelected(bool);
                    
                    // Deselecting the option that is the select's current choice falls back to the
                    // wheel list's first child. That child must be a MenuItem2. success stays -1
                    // throughout.
                    DateWheelList dwlist = (DateWheelList)menuItem.parent;
                    if(dwlist != null) {
                        SelectBox selectItem = (SelectBox)dwlist.focusItem;
                        if(selectItem.selectedItem != null) selectItem.selectedItem.setSelected(false);
                        
                        if(menuItem.equals(selectItem.selectedItem))
                        {
                            selectItem.setValueObject(((MenuItem2) dwlist.firstChild).getValue());
                            selectItem.setDisplayText(((MenuItem2) dwlist.firstChild).getCaption());
                            
                            selectItem.selectedItem = (MenuItem2) dwlist.firstChild;
                            selectItem.selectedItem.setSelected(true);
                        }
                     }
                }
            } else if(element instanceof TreeItem) {
                ((TreeItem)element).setSelected(bool);
            } else if(element instanceof ListItem) {
            	((ListItem)element).setSelected(bool);
            }
            break;
        }
        case 70059:{
            if(element instanceof Paragraph){
                // For a non-Paragraph, tempI stays 0.
                tempI = ((Paragraph)element).textAlign;
            }
            // Codes 2 and 1 name center and right; anything else, including 0 for a non-Paragraph,
            // reads as "left".
            argv.a(result, tempI == 2 ? "center" : tempI == 1 ? "right" : "left");
            break;
        }
        case 70060:{
            String align = argv.f(result);
            // "center" maps to 2 and "right" to 1. Anything else, including null, maps to 0, which
            // reads back as "left".
            int count = "center".equals(align) ? 2 : ("right".equals(align) ? 1 : 0);
            if(element instanceof Paragraph){
                Paragraph chunk = (Paragraph)element;
                success = chunk.setTextAlign(count);
            }
            break;
        }
        case 70061:{
            if(element instanceof Paragraph){
                // Reads the vertical-alignment code through the getter, which the alignment names
                // below then map.
                tempI = ((Paragraph)element).getVerticalAlign();
            }
            // Code 0 reads as "bottom" and 1 as "center"; any other code reads as "top". A
            // non-Paragraph reads as "bottom".
            argv.a(result, tempI == 0 ? "bottom" : tempI == 1 ? "center" : "top");
            break;
        }
        case 70062:{
            String align = argv.f(result);
            int count = 0;
            // "center" maps to 1, and "top" or a blank string to 2. "bottom" and any other text
            // map to 0. For example, "middle" becomes 0 and reads back as "bottom". A null align
            // throws at trim.
            if("center".equals(align)) {
                count = 1;
            } else if(!"bottom".equals(align) && ("top".equals(align) || align.trim().equals(""))) {
                count = 2;
            }
            if(element instanceof Paragraph){
                Paragraph chunk = (Paragraph)element;
                success = chunk.setVerticalAlign((byte)count);
            }
            break;
        }
        case 70063: {
            if(element instanceof Paragraph){
                Paragraph item = (Paragraph)element;
                // A Paragraph reports its background keyword as stored, with no mapping.
                reo = item.getKeyword();
            }
            // For a HtmlContainer the host's background wins. A null background reads as "topleft".
            // The tile mode is matched by reference to Strings.REPEAT_TILE and reads as "tile".
            // Any other value is passed through unchanged.
            if(element instanceof HtmlContainer) {
                reo = ((BackgroundStyle)context.host).getKeyword();
                if(reo == null)
                {
                    reo = "topleft";
                }
                else if(reo == Strings.REPEAT_TILE)
                {
                    reo = "tile";
                }
            }
            argv.a(result, reo);
            break;
        }
        case 70064: {
            String align = argv.f(result);
            byte state;
            if(element instanceof Paragraph){
                Paragraph item = (Paragraph)element;
                // setBackground's byte result becomes the redraw level for a Paragraph.
                state = item.setBackground(align);
            } else {
                state = -1;
            }
            // A HtmlContainer sets the host page's background. Any other non-Paragraph reports -1, so
            // nothing is redrawn.
            if(element instanceof HtmlContainer) {
                BackgroundStyle page = (BackgroundStyle)context.host;
                success = page.setBackground(align);
            } else {
                success = state;
            }
            break;
        }
        case 70065:{
            if(element instanceof Paragraph){
               // floatAlign holds the code that the names below map.
               tempI = ((Paragraph)element).floatAlign;
            }
            // tempI stays 0 for a non-Paragraph, so such elements report "left". An unmapped code
            // leaves the result null.
            if(tempI == 2) {
                reo = "top";
            } else if(tempI == 3) {
                reo = "bottom";
            } else if(tempI == 5) {
                reo = "none";
            } else if(tempI == 4) {
                reo = "fill";
            } else if(tempI == 0) {
                reo = "left";
            } else if(tempI == 1) {
                reo = "right";
            }
            argv.a(result, reo);
            break;
        }
        case 70066:{
            int align = 0;
            String value = argv.f(result);
            // Maps names to float codes. An empty string and any unknown name map to 5, the same
            // as "none". For example, "center" becomes 5 and reads back as "none".
            align = "top".equals(value) ? 2 : ("bottom".equals(value) ? 3 : 
                ("none".equals(value) || "".equals(value)? 5 : ("fill".equals(value) ? 4 : ("left".equals(value) ? 0 : ("right".equals(value) ? 1 : 5)))));
            if(element instanceof Paragraph){
                Paragraph item = (Paragraph)element;
                // setFloat also receives the host page, and its result is the redraw level.
                success = item.setFloat(context.host, (byte)align);
            }
            break;
        }
        
        case 70067:
        {
            // A non-BinaryAttachmentPanel reports false.
            argv.a(result, element instanceof BinaryAttachmentPanel ? ((BinaryAttachmentPanel) element).showView : false);
            break;
        }
        case 70068 :
        {
            String pic = argv.f(result);
            // A blank string counts as "true". The panel's layout is updated right after the flag
            // changes.
            if (pic.trim().equals("")) {
                pic = "true";
            }
            if (element instanceof BinaryAttachmentPanel) {
                BinaryAttachmentPanel nrow = (BinaryAttachmentPanel)element;               
                nrow.showView = PlatformUtil2.parseBool(pic, true);
                nrow.updateLayout();
            }
            break;
        }
        case 70069 :
        {
            argv.a(result, element instanceof BinaryAttachmentPanel ? ((BinaryAttachmentPanel) element).photoOption : false);
            break;
        }
        case 70070 :
        {
            boolean bool = argv.a(result);

            if (element instanceof BinaryAttachmentPanel) {
                BinaryAttachmentPanel nrow = (BinaryAttachmentPanel)element;               
                // The setter's code becomes the redraw level, and the panel is laid out again in
                // every case.
                success = nrow.setPhotoOption(bool);
                nrow.updateLayout();
            }
            break;
        }
        case 70071 :
        {
            argv.a(result, element instanceof BinaryAttachmentPanel ? ((BinaryAttachmentPanel) element).audioOption : false);
            break;
        }
        case 70072 :
        {
            boolean bool = argv.a(result);

            if (element instanceof BinaryAttachmentPanel) {
                BinaryAttachmentPanel nrow = (BinaryAttachmentPanel)element;               
                success = nrow.setAudioOption(bool);
                nrow.updateLayout();
            }
            break;
        }
        case 70073 :
        {
            argv.a(result, element instanceof BinaryAttachmentPanel ? ((BinaryAttachmentPanel) element).videoOption : false);
            break;
        }
        case 70074 :
        {
            boolean bool = argv.a(result);

            if (element instanceof BinaryAttachmentPanel) {
                success = ((BinaryAttachmentPanel)element).setVideoOption(bool);
                ((BinaryAttachmentPanel)element).updateLayout();
            }
            break;
        }
        case 70075 :
        {
            if (element instanceof BinaryAttachmentPanel) {
                // Reads allowOpen on a panel or canPreview on a file, through tempI, and any other
                // type reads false.
                tempI = ((BinaryAttachmentPanel) element).allowOpen ? 1 : 0;
            } else if(element instanceof ConnectionItem) {
                tempI = ((ConnectionItem)element).canPreview ? 1 : 0;
            }
            argv.a(result, tempI != 0);
            break;
        }
        case 70076 :
        {
            boolean bool = argv.a(result);

            if (element instanceof BinaryAttachmentPanel) {
                BinaryAttachmentPanel nrow = (BinaryAttachmentPanel)element;               
                nrow.allowOpen = bool;
                nrow.updateLayout();
            }  else if(element instanceof ConnectionItem) {
                // Besides canPreview, a ConnectionItem always gets previewable set to true.
                ConnectionItem ci = (ConnectionItem)element;
                ci.canPreview = bool;
                ci.previewable = true;
            }
            break;
        }
        
        case 70077 :
        {
            if (element instanceof BinaryAttachmentPanel) {
                // Reads allowShare on a panel or canDownload on a file.
                tempI = ((BinaryAttachmentPanel) element).allowShare ? 1 : 0;
            } else if (element instanceof ConnectionItem) {
                tempI = ((ConnectionItem)element).canDownload ? 1 : 0;
            }
            argv.a(result, tempI != 0);
            break;
        }
        case 70078 :
        {
            boolean bool = argv.a(result);

            if (element instanceof BinaryAttachmentPanel) {
                BinaryAttachmentPanel nrow = (BinaryAttachmentPanel)element;               
                nrow.allowShare = bool;
                nrow.updateLayout();
            } else if (element instanceof ConnectionItem) {
                // Besides canDownload, a ConnectionItem always gets downloadable set to true.
                ConnectionItem ci = (ConnectionItem)element;
                ci.canDownload = bool;
                ci.downloadable = true;
            }
            break;
        }
        case 70089 :
        {
            if(element instanceof IconGrid)
            {
                ((IconGrid)element).removeAll();
                ((IconGrid)element).relayout();          //重新布局
            }
            // success is 1 even when the element is not an IconGrid.
            success = 1;
            break;
        }
        case 70090:
        {
            // The child to remove is read the same way as in the append case. No duplicate check
            // is made, and ie.parent is left as it is.
            ElementBinding bc = (ElementBinding)argv.e(result + 2);
            Element ie = bc.element;
            if(element instanceof ExpandableItem){
                success = ((ExpandableItem)element).removeChild(context.host, ie);
            }else if(element instanceof SlideListContainer && ie instanceof ExpandableItem){
                ((SlideListContainer)element).slideOutItem((ExpandableItem)ie);
                success = 1;
            }
            else if(element instanceof IconGrid) {
                // removeComponent's boolean becomes 1 or -1, so a child that was not found causes
                // no refresh. The grid is relaid either way.
                success = ((IconGrid)element).removeComponent((Component)ie, false) ? 1 : -1;
                ((IconGrid)element).relayout();          //重新布局
            } else if(element instanceof SelectBox) {
                // For a SelectBox the redraw code comes from attachItem called with false.
                success = ((SelectBox)element).attachItem((MenuItem2) ie, false);
            } else if (element instanceof ListContainer) {
                ((ListContainer)element).removeChild(context.host, ie);
                success = 1;
            } else if (element instanceof BinaryAttachmentPanel) {
                ((BinaryAttachmentPanel)element).removeAttachment(context.host, (ConnectionItem)ie);
                // Removing an attachment refreshes the whole host instead of only the panel.
                success = 0;
            }

            else if(element instanceof Paragraph) {
                ((Paragraph)element).removeChild(context.host, ie);
                success = 1;
            } else if(element instanceof Tab && ie instanceof IconItem) {
            	((Tab)element).removeTab((IconItem)ie);
            	success = 1;
            } else if(element instanceof TextInputItem) {
                ((TextInputItem)element).pageLayout.getModel().remove((Component)ie);
                success = 1;
            } else if(element instanceof TreeItem) {
                ((TreeItem)element).removeChild(ie,context.host);
                ViewLock.layoutChanged = true;
                success = 1;
            } else if(element instanceof GridMenu){
                // For both GridMenu and HtmlContainer, the child is removed from the display and
                // from the items list.
                GridMenu gm = (GridMenu)element;
                gm.removeChild((Component)ie);
                gm.items.remove((Component)ie);
                success = 1;
            } else if(element instanceof HtmlContainer){
                HtmlContainer gm = (HtmlContainer)element;
                gm.removeChild((Component)ie);
                gm.items.remove((Component)ie);
                success = 1;
            }
            break;
        }
        case 70091: {
            // Starts as "", so types with no branch report "".
            String pic = "";
            if (element instanceof ItemBase) {
                ItemBase item = (ItemBase)element;
                if (item.image == null) {
                    pic = "";
                } else {
                    pic = item.image.getUrl();
                }
            } else if (element instanceof TreeItem) {
            	TreeItem treeItem = (TreeItem)element;
                // A TreeItem that still shows the shared default icon, compared by reference,
                // reports "" rather than that icon's URL.
                if (treeItem.icon != null && treeItem.icon != Dimens.getDefaultIcon()) {
                    pic = treeItem.icon.getUrl();
                }
            } else if (element instanceof TextElement) {
                TextElement linkItem = (TextElement) element;
                if(linkItem!=null  && linkItem.icon != null)
                    pic = linkItem.icon.getUrl();
            } else if(element instanceof IconItem) {
                IconItem item = (IconItem)element;
                // For a IconItem this returns the related id instead of an icon URL.
                pic = item.getRelatedId();
            }
            argv.a(result, pic == null ? "" : pic);
            break;
        }
        case 70092:
        {
            String eId = argv.f(result);
            if (element instanceof ItemBase) {
                ItemBase item = (ItemBase)element;                
                // For ItemBase and IconItem the string becomes the related id. A TreeItem loads it
                // as an icon, and a TextElement stores it as its icon URL. Each returns its
                // setter's redraw code.
                success = item.setRelatedId(eId);
            } else if (element instanceof TreeItem) {
            	TreeItem treeItem = (TreeItem)element;
                success = treeItem.loadIcon(eId);
            } else if (element instanceof TextElement) {
                TextElement linkItem = (TextElement) element;
                if(linkItem != null) {
                    success = linkItem.setIconUrl(eId);
                }
            } else if(element instanceof IconItem) {
                IconItem item = (IconItem)element;
                success = item.setRelatedId(eId);
            }
            break;
        }
        case 70093:{
            // Only an ItemBase has a group name, priority or subcaption width. Other types report
            // the null in reo.
            argv.a(result, element instanceof ItemBase ? ((ItemBase) element).getGroupName() : reo);
            break;
        }
        case 70094 :{
            String gpName = argv.f(result);
            if (element instanceof ItemBase){
                ItemBase ele = (ItemBase) element;
                // setGroupName's code becomes the redraw level. Other types stay at -1.
                success = ele.setGroupName(gpName);
            }
            break;
        }
        case 70095 :{
            argv.a(result, element instanceof ItemBase ? ((ItemBase) element).getPriority() : reo);
            break;
        }
        case 70096 :{
            String priority = argv.f(result);
            if (element instanceof ItemBase){
                ItemBase ele = (ItemBase) element;
                success = ele.setPriority(priority);
            }
            break;
        }
        case 70097 :{
            argv.a(result, element instanceof ItemBase ? ((ItemBase) element).subCaptionWidthSpec : reo);
            break;
        }
        case 70098 :{
            String tags = argv.f(result);
            if (element instanceof ItemBase){
                ItemBase ele = (ItemBase) element;
                // A null value on an ItemBase returns at once, without notifyChange. Any other
                // call reaches success 1, including calls on elements that are not an ItemBase.
                if(tags == null){
                    return;
                }
                ele.setSubCaptionPercent(tags);
            }
            success = 1;
            break;
        }
        // These ids are accepted and do nothing, so they do not reach the superclass, and success
        // stays -1.
        case 70099 :
        case 70100 :
        case 70149 :
            break;
        case 70101: {
            // UiManager.initUi is given the element and its host, and success stays -1.
            UiManager.initUi(element, context.host);
            break;
        }
        case 70102: {
            // Collects the script object of each icon in the order getIcons returns them. For
            // other types, or when there are no icons, an empty array is passed to argv.a.
            com.google.a.b.b_2 bundles = new com.google.a.b.b_2();
            if (element instanceof IconGrid) {
                IconItem[] items = ((IconGrid)element).getIcons();
                for (int i=0; items!=null && i<items.length; i++) {
                    bundles.a(bundles.a(), items[i].getScriptObject(context));
                }
            }
            argv.a(result, bundles);
            break;
        }
        case 70104: {
            if (element instanceof TextElement) {
                // A TextElement reports its image URL and an IconItem its focus icon. Other types
                // report the null in reo.
                reo = ((TextElement)element).getImageUrl();
            } else if(element instanceof IconItem) {
                reo = ((IconItem)element).getIconFocus();
            }
            argv.a(result, reo);
            break;
        }
        case 70105: {
            String url = argv.f(result);
            if (element instanceof TextElement) {
                // Each setter returns its own redraw code. Other types leave success at -1.
                success = ((TextElement)element).setImageUrl(url);
            } else if(element instanceof IconItem) {
                success = ((IconItem)element).setIconFocus(url);
            }
            break;
        }       
        case 70106: {
            if (element instanceof TextElement) {
                // A TextElement reports its alternate URL and an IconItem its down-state icon.
                reo = ((TextElement)element).getAlternateUrl();
            } else if(element instanceof IconItem) {
                reo = ((IconItem)element).getIconDown();
            }
            argv.a(result, reo);
            break;
        }
        case 70107: {
            String url = argv.f(result);
            if (element instanceof TextElement) {
                success = ((TextElement)element).setAlternateUrl(url);
            } else if(element instanceof IconItem) {
                success = ((IconItem)element).setIconDown(url);
            }
            break;
        }     
        case 70108: {
        	// Left and top styles exist only on a Paragraph.
        	argv.a(result, element instanceof Paragraph ? ((Paragraph)element).leftStyle : reo);
        	break;
        }
        case 70109: {
        	String url = argv.f(result);
        	if(element instanceof Paragraph){
        		success = ((Paragraph)element).setLeftStyle(url);
        	}
        	break;
        }
        case 70110: {
        	argv.a(result, element instanceof Paragraph ? ((Paragraph)element).topStyle : reo);
        	break;
        }
        case 70111: {
        	String url = argv.f(result);
        	if(element instanceof Paragraph){
        		success = ((Paragraph)element).setTopStyle(url);
        	}
        	break;
        }
        
        case 70112: {
        	// A non-Paragraph reports 0.
        	argv.a(result, element instanceof Paragraph ? ((Paragraph)element).borderRight : tempI);
            break;
        }
        case 70113: {
        	int space = argv.b(result);
        	if(element instanceof Paragraph) {
        		// One value sets all four border widths, even though only borderRight is read
        		// back.
        		element.borderTop = element.borderBottom = element.borderLeft = element.borderRight = space;
        	}
        	// success is 0 whether or not the element is a Paragraph.
        	success = 0;
            break;
        }
        case 70114: {
        	if(element instanceof Paragraph){
	            // Border color is padded to six hex digits as above. A non-Paragraph returns null.
	            String borderColorStr = Integer.toHexString(((Paragraph)element).getBorderColor());
	            int strLength = borderColorStr.length();
	            String pix = strLength == 1 ? "00000" : (strLength == 2 ? "0000" : (strLength == 3 ? "000" : (strLength == 4 ? 
	                    "00" : (strLength == 5 ? "0" : (strLength == 6 ? ""
	                    : "")))));
	            reo = "#" + pix + borderColorStr;
        	}
            argv.a(result, reo);
            break;
        }
        case 70115: {
			// The color string is parsed with StringUtils.parseColor before it is applied to a
			// Paragraph.
			String colorString = argv.f(result);
			if(element instanceof Paragraph){
			   ((Paragraph)element).setBorderColor(StringUtils.parseColor(colorString));
			}
			success = 0;
			break;
        }
        case 70116: {
        	if(element instanceof CanvasItem){
        		// The context type is read from result + 2. Only "2d", "", "null" and "undefined"
        		// give a context. Anything else, including a null string, gets null. Each accepted
        		// call creates a new Context2D bound to the canvas.
        		String context2dType = argv.f(result + 2);
        		if(!"null".equals(context2dType) && !"".equals(context2dType) && !"undefined".equals(context2dType) && !"2d".equals(context2dType)){
        			argv.a(result, null);
        			break;
        		}
        		Context2D context2d = new Context2D(context);
        		context2d.setCanvas((CanvasItem)element);
        		argv.a(result, context2d);
        	}
        	break;
        }
		case 70117: {
        	if(element instanceof CanvasItem){
        		// Nothing is passed to argv.a for a non-CanvasItem.
        		argv.a(result, ((CanvasItem)element).getCanvasWidth());
        	}
			break;
		}
		case 70118: {
        	if(element instanceof CanvasItem){
        		argv.a(result, ((CanvasItem)element).getCanvasHeight());
        	}
			break;
		}
        case 70119 :
        {
            // The step is reported as a decimal string, and non-gauges report null.
            argv.a(result, element instanceof PointerGauge
                    ? String.valueOf(((PointerGauge) element).getStep()) : reo);
            break;
        }
        case 70120 :
        {
            int step = argv.b(result);

            if (element instanceof PointerGauge) {
                PointerGauge nrow = (PointerGauge)element;               
                nrow.setStep(step);
            }
            break;
        }
        case 70121: {
            // A non-gauge reports the 0 held in tempI.
            argv.a(result, element instanceof PointerGauge ? ((PointerGauge)element).getPointerColor() : tempI);
            break;
        }
        case 70122: {
            int pColor = argv.b(result);
            if(element instanceof PointerGauge) {
                ((PointerGauge)element).setPointerColor(pColor);
            }
            break;
        }
        case 70123: {
            if(element instanceof SlideListContainer) {
                SlideListContainer wm = (SlideListContainer)element;
                // StorageTools.buildDataNodes builds the data nodes. For other types nothing is
                // passed to argv.a.
                argv.a(result, StorageTools.buildDataNodes(context, wm));
            }
            break;
        }

        case 70124: {
            // This flag is read from result + 2 rather than from result.
            boolean mirrored = argv.a(result + 2 );
            if(element instanceof SlideListContainer) {
                ((SlideListContainer)element).setMirrored(mirrored);
            }
            break;
        }
        
        case 70126 : {
            // Reads a SlideListContainer flag. Every other element type reports false.
            argv.a(result, element instanceof SlideListContainer ? ((SlideListContainer)element).isFlagged() : false);
            break;
        }

        case 70127 : {
            boolean show = argv.a(result );
            if(element instanceof SlideListContainer) {
                // Each setter's return value becomes the redraw level.
                success = ((SlideListContainer)element).setFlagged(show);
            }
            break;
        }
        
        case 70128 : {
            argv.a(result, element instanceof SlideListContainer ? ((SlideListContainer)element).isMultiSelect() : false);
            break;
        }

        case 70129 : {
            boolean hide = argv.a(result );
            if(element instanceof SlideListContainer) {
                success = ((SlideListContainer)element).setMultiSelect(hide);
            }
            break;
        }

        case 70130 : {
            // A non-SlideListContainer reports a spacing of 1.
            argv.a(result, element instanceof SlideListContainer ? ((SlideListContainer)element).getSpacing() : 1);
            break;
        }
        case 70131: {
            int space = argv.b(result);
            if(element instanceof SlideListContainer){
                success = ((SlideListContainer)element).setSpacing(space);
            }
            break;
        }
        case 70132: {
            if(element instanceof SlideListContainer){
                SlideListContainer wm = (SlideListContainer)element;
                // The children are built by StorageTools.buildChildNodes, as in the other
                // child-list cases.
                argv.a(result, StorageTools.buildChildNodes(context, wm));
            }
           break;
        }
        case 70133: {
            if(element instanceof SlideListContainer) {
                // The list is emptied and rebuilt from the array. Only entries whose element is an
                // ExpandableItem are attached, and others are skipped.
                com.google.a.b.b_2 ca = (com.google.a.b.b_2)argv.e(result);
                SlideListContainer wm = (SlideListContainer)element;
                wm.items = null;
                wm.resetContent();
                for(int i=0; i<ca.a(); i++){
                    ElementBinding bind = (ElementBinding)ca.e(i);
                    Element ele = bind.element;
                    if(ele instanceof ExpandableItem){
                        wm.attachItem(context.host, (ExpandableItem)ele);
                    }
                }
                success = 1;
            }
            break;
        }
        case 70134: {
            // Starts as "", so types with no branch report "".
            String re2 = "";
            if(element instanceof ExpandableItem) {
                ExpandableItem ei = (ExpandableItem)element;
                re2 = ei.getLeftLabel();
            } else if(element instanceof ItemList) {
                ItemList formatView = (ItemList)element;
                re2 = formatView.getLeftLabel();
            }
            argv.a(result, re2);
            break;
        }
        case 70135: {
            String ll = argv.f(result);
            if(element instanceof ExpandableItem) {
                ExpandableItem ei = (ExpandableItem)element;
                success = ei.setLeftLabel(ll);
            } else if (element instanceof ItemList) {
                ItemList formatView = (ItemList) element;
                success = formatView.setLeftLabel(ll);
            }
            break;
        }
        case 70136: {
            String result2 = "";
            if(element instanceof ExpandableItem) {
                ExpandableItem ei = (ExpandableItem)element;
                result2 = ei.badge;
            } else if(element instanceof IconItem) {
                IconItem li = (IconItem)element;
                result2 = li.badgeNumber;
            }
            argv.a(result, result2);
            break;
        }
        case 70137:
        {
            String leftInfo = argv.f(result);
            if(element instanceof ExpandableItem) {
                ExpandableItem ti = (ExpandableItem)element;
                // setBadge gets -1 as its second argument, and the badge update always counts as a
                // change.
                ti.setBadge(leftInfo, -1); success = 1;
            } else if(element instanceof IconItem) {
                IconItem li = (IconItem)element;
                li.setBadgeNumber(leftInfo); success = 1;
            }
            break;
        }
        case 70138: {
            String re2 = "";
            if(element instanceof ExpandableItem) {
                ExpandableItem ei = (ExpandableItem)element;
                re2 = ei.getRightLabel();
            } else if(element instanceof ItemList) {
                ItemList formatView = (ItemList) element;
                re2 = formatView.getRightLabel();
            }
            argv.a(result, re2);
            break;
        }
        case 70139: {
            String rl = argv.f(result);
            if(element instanceof ExpandableItem) {
                ExpandableItem ei = (ExpandableItem)element;
                success = ei.setRightLabel(rl);
            } else if(element instanceof ItemList) {
                ItemList formatView = (ItemList)element;
                success = formatView.setRightLabel(rl);
            }
            break;
        }
        case 70140: {
            argv.a(result, element instanceof SlideListContainer ? ((SlideListContainer)element).isInteractive() : false);
            break;
        }
        case 70141: {
            // setInteractive's code becomes the redraw level.
            boolean b = argv.a(result);
            if(element instanceof SlideListContainer){
                success = ((SlideListContainer)element).setInteractive(b);
            }
            break;
        }
        case 70142: {
            // Non-components report false.
            argv.a(result, element instanceof Component ? ((Component)element).isPrefetch() : false);
            break;
        }
        
        case 70143:
        {
            boolean inputCode = argv.a(result);
            if (element instanceof Component) {
                ((Component)element).setPrefetch(inputCode);
            }
            break;
        }
        case 70144:
        {
            // Since a null element already returned, this always reports className.
            argv.a(result, element instanceof Element ? element.className : reo);
            break;
        }
        case 70145:
        {
            String classStyle = argv.f(result);
            // The host must be a Screen, or this cast throws ClassCastException. The class name is
            // stored, and the matching rules are applied again from the element's style sheet.
            Screen hostScreen = (Screen)context.host;
            if (element instanceof Element && hostScreen != null) {
                element.className = classStyle;
                element.applyClassStyle(hostScreen, element.styleSheet);
                success = 1;
            }
            break;
        }
        case 70146: {
            argv.a(result, element instanceof Tab ? ((Tab)element).isAnimation() : false);
            break;
        }
        case 70147: {
            boolean isFlynext = argv.a(result);
            if(element instanceof Tab) {
                ((Tab)element).setAnimation(isFlynext);
            }
            break;
        }
        case 70148: {
            // Only a Tab gets a child list.
            argv.a(result, element instanceof Tab ? StorageTools.buildChildNodes(context, (Tab)element) : null);
            break;
        }
        case 70152: {
            if (element instanceof SlideListContainer) {
                SlideListContainer wm = (SlideListContainer)element;
                // Nothing is passed to argv.a for types other than SlideListContainer and Tab.
                argv.a(result, wm.autoSpacing);
            } else if (element instanceof Tab) {
                Tab lw = (Tab)element;
                argv.a(result, lw.autoSpacing);
            }
            break;
        }
        case 70153: {
            boolean auto = argv.a(result);
            if (element instanceof SlideListContainer) {
                SlideListContainer wm = (SlideListContainer)element;
                success = wm.setAutoSpacing(auto);
            } else if (element instanceof Tab) {
                Tab lw = (Tab)element;
                // Tab.setAutoSpacing gives no redraw code, so 1 is set explicitly.
                lw.setAutoSpacing(auto);
                success = 1;
            }
            break;
        }
        case 70154: {
            if(element instanceof Paragraph){
                // Same mapping as fid 70061: code 0 reads "bottom", 1 reads "center", and anything
                // else reads "top".
                tempI = ((Paragraph)element).getVerticalAlign();
            }
            argv.a(result, tempI == 0 ? "bottom" : tempI == 1 ? "center" : "top");
            break;
        }
        case 70155: {
            String align = argv.f(result);
            // Same mapping as fid 70062: "center" gives 1, "top" or blank gives 2, and anything
            // else gives 0.
            int count = 0;
            if("center".equals(align)) {
                count = 1;
            } else if(!"bottom".equals(align) && ("top".equals(align) || align.trim().equals(""))) {
                count = 2;
            }
            if(element instanceof Paragraph){
                Paragraph chunk = (Paragraph)element;
                success = chunk.setVerticalAlign((byte)count);
            }
            break;
        }
        case 70160: {
            // Date and time patterns exist only on DateTimeItem. Setting them leaves success at
            // -1.
            argv.a(result, element instanceof DateTimeItem ? ((DateTimeItem)element).getDatePattern() : reo);
            break;
        }
        case 70161: {
            String dp = argv.f(result);
            if (element instanceof DateTimeItem) {
            	DateTimeItem pickerItem = (DateTimeItem)element;
                pickerItem.setDatePattern(dp);
            }
            
            break;
        }
        case 70162: {
            argv.a(result, element instanceof DateTimeItem ? ((DateTimeItem)element).getTimePattern() : reo);
            break;
        }
        case 70163: {
            String dp = argv.f(result);
            if (element instanceof DateTimeItem) {
            	DateTimeItem pickerItem = (DateTimeItem)element;
                pickerItem.setTimePattern(dp);
            }
            break;
        }
        case 70202: {
            // Non-EditField elements report "".
            argv.a(result, element instanceof EditField ? ((EditField)element).altText : "");
            break;
        }
        case 70203: {
            String re2 = argv.f(result);
            if(element instanceof EditField) {
                ((EditField)element).altText = re2;
                success = 1;
            }
            break;
        }
        case 75001: {
            // Event handlers are read and written on the base Element, so these cases work for
            // every element type.
            argv.a(result, element.onChange);
            break;
        }
        case 75002: {
            // onchange, onblur and onfocus (read id, write id + 1) hold script text or a function.
            element.onChange = argv.e(result);
            break;
        }

        case 75003: {
            argv.a(result, element.onBlur);
            break;
        }

        case 75004: {
            element.onBlur = argv.e(result);
            break;
        }
        case 75005: {
            argv.a(result, element.onFocus);
            break;
        }
        case 75006: {
            element.onFocus = argv.e(result);
            break;
        }
        case 75007: {
            argv.a(result, element.onClick);
            break;
        }
        case 75008: {
            // onclick: the handler a click runs (Element.performAction). A lcdui PhoneBook gets a
            // new script PhoneBook helper on every call, and that helper uses the same handler for
            // clicks, cast to com.google.a.b.f.
            element.onClick = argv.e(result);
            // A Paragraph updates its clickable state, which updateClickable works out, once it
            // gets a new handler.
            if(element instanceof Paragraph)
            {
                ((Paragraph)element).updateClickable();
            }
            if(element instanceof com.calvolia.lcdui.PhoneBook)
            {
                ((com.calvolia.lcdui.PhoneBook)element).phoneBookHelper = new PhoneBook();
                ((com.calvolia.lcdui.PhoneBook)element).phoneBookHelper.clickHandler = (com.google.a.b.f) 
                        element.onClick;
            }
            break;
        }
        case 75010: {
            // A String goes into actionScript and anything else into actionHandler. The field not
            // written keeps its old value.
            if(element instanceof ExpandableItem)
            {
                if( argv.e(result) instanceof String )
                    ((ExpandableItem)element).actionScript = (String)argv.e(result);
                else
                    ((ExpandableItem)element).actionHandler = argv.e(result);
            }
            break;
        }

        case 75140: {
            // Nothing is passed to argv.a for a non-DateValueList.
            if(element instanceof DateValueList)
            argv.a(result, ((DateValueList)element).primaryTarget);
            break;
        }
        case 75141: {
            if(element instanceof DateValueList)
                ((DateValueList)element).primaryTarget = argv.e(result);
            break;
        }
        case 75142: {
            if(element instanceof DateValueList)
            argv.a(result, ((DateValueList)element).secondaryTarget);
            break;
        }
        case 75143: {
            if(element instanceof DateValueList)
                ((DateValueList)element).secondaryTarget = argv.e(result);
            break;
        }

        case 75144: {
            if(element instanceof DateValueList){
                // The date and its value are the arguments at result + 2 and result + 3.
                String target1 = argv.f(result + 2);
                // Both values must be strings, and success stays -1.
                String target2 = argv.f(result + 3);
                ((DateValueList)element).addDateValue(target1, target2);
            }
            break;
        }
        default :
            // Fids not handled here go to the superclass. success stays -1, so notifyChange does
            // nothing for them.
            super.evalNative(fid, argv, result, argc);
            break;
        }
        
        // Runs after every case that breaks. The early returns skip it: the jsdata URL, duplicate
        // appends and null subcaption tags.
        notifyChange(success); 
    }
    /**
     * msc注册事件执行的函数
     */
    private synchronized void runMsc(Object scriptObject){
        MscLogger.logMessage("Super_DHS_UIElement dhsInnerMSC start " + scriptObject);
        ((Container)element).loadChildren(scriptObject, context.host);
        
        if(context.host instanceof CachedPage){
            CachedPage cp = (CachedPage)context.host;
            MscLogger.logMessage("Super_DHS_UIElement dhsInnerMSC start formScreenRelayout " + scriptObject);
            //强制布局
            ViewLock.relayout(cp);
            cp.processItems(false, cp);
        }
        MscLogger.logMessage("Super_DHS_UIElement dhsInnerMSC end " + scriptObject);
    }
    /**
     * Collects the text each type exposes, and isKeepTag decides whether Paragraph and
     * HtmlContainer keep markup tags. Types with no branch return "". A MenuItem2's value is cast
     * to String, so a value of another type throws ClassCastException.
     */
    public String getText(boolean isKeepTag) {
        String result = "";
        
        if(element instanceof InputItem) {
            InputItem inputItem = (InputItem)element;
            result = inputItem.getTextBox().getText();
        } else if(element instanceof Paragraph) {
                result = ((Paragraph)element).getPlainText(isKeepTag);
        } else if(element instanceof MenuItem2) {
            MenuItem2 selectItem = (MenuItem2) element;
            result = (String) selectItem.getValue();
        } else if(element instanceof ItemContainer) {
            ItemContainer ic = (ItemContainer)element;
            // An ItemContainer's text comes from its text field, while fid 70004 writes its value
            // field.
            result = ic.text;
        } else if(element instanceof ListContainer) {
            ListContainer expandBox = (ListContainer)element;
            result = expandBox.getText();
        } else if(element instanceof ExpandableItem) {
            ExpandableItem expandBox = (ExpandableItem)element;
            if(expandBox.content != null){
                result = expandBox.content.getPlainText(isKeepTag);
            }
        } else if (element instanceof HtmlContainer) {
            HtmlContainer page = (HtmlContainer) element;
            // An HtmlContainer gathers the plain text of its whole content through
            // collectPlainText.
            result = page.collectPlainText(isKeepTag);
        } else if(element instanceof SelectBox) {
            SelectBox selectItem = (SelectBox) element;
            result = selectItem.getValue();
        }
        return result;
    }
}
