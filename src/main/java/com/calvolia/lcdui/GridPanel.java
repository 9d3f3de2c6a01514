/*
 * Lays out menu items as a grid popup of three columns, placed against the right side of the
 * screen just below the current frame's panel, and paints its bordered background and pointer
 * image. layoutItems2 drives the work. It calls adjustNeighbours to size and place the panel, then
 * positions each item from ActiveItemHolder, reshapes a short last row, clamps the visible height
 * and wraps each item's text. paintContent uses the width, height, margin, padding and
 * footerHeight left by that layout, so layoutItems2 must run before painting.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;

import java.util.ArrayList;

public class GridPanel extends DateWheelList {
  
  int    itemWidth;
  
  int    rowHeight;
  
  int    columns    = 3;
  
  int    rowCount;
  
  
  /**
   * Set from the pointer image height when the panel is constructed; it spaces the panel below the
   * frame panel and places the pointer in that gap.
   */
  int bottomOffset=Dimens.getPointerUp().getHeight()-1;
  int scrollWidth=0;
 
  
  public GridPanel(int flags) {
    super(flags);
  }
  
  @Override
  public boolean canScrollUp() {
    return false;
  }
  
  @Override
  public boolean canScrollDown() {
    return false;
  }
  
  int padding = 8;
  // 底部背景额外占用的高度
  
  int footerHeight = 14;
  
  
  /**
   * Width is 80% of the smaller of screen width and canvas height, minus both margins. For
   * example, screen 480 and canvas 800 give 384 - 24 = 360, and x = 480 - 360 - 6 - 12 = 102, so
   * the right edge sits gap plus margin from the screen edge. Row height is the font height plus
   * twice itemPadding.
   */
  public void adjustNeighbours() {
    if (DisplayConfig.screenWidth < DisplayConfig.canvasHeight) {
      width = (DisplayConfig.screenWidth) * 8 / 10;
    } else {
      width = (DisplayConfig.canvasHeight) * 8 / 10;
    }
    width -= margin * 2;
    scrollWidth = UiManager.getCurrentFrame().panel.getBarWidth();
    itemWidth = GraphicsHelper.getFontHeight(font);
    rowHeight = itemWidth + itemPadding * 2;
    // The top sits padding plus bottomOffset below the frame panel, leaving room for the pointer
    // image drawn in that gap.
    setPositionY(UiManager.getCurrentFrame().panel.getHeight()+bottomOffset+padding);
    setPositionX(DisplayConfig.screenWidth - width - gap - margin);
  }
  
  int itemPadding = 20;
  int gap = 6;
  int margin = 12;
  
  public void layoutItems2() {
    adjustNeighbours();
    ArrayList<MenuItem2> items = ActiveItemHolder.getMenuItems();
    // Ceiling division: 7 items give 6 / 3 + 1 = 3 rows. With no items, Java integer division
    // gives -1 / 3 = 0, so rowCount is still 1.
    rowCount = (items.size() - 1) / columns + 1;
    height = rowCount * rowHeight;
    resetContent();
    for (int i = 0; i < items.size(); i++) {
      MenuItem2 item = items.get(i);
      item.setHeight(rowHeight);
      item.setWidth(width / columns);
      item.setPositionX((i % columns) * (width / columns));
      item.setPositionY((i / columns) * rowHeight);
      // The right icon marks items not in the last column, which starts at 2 * (width / 3), and
      // the bottom icon marks items not on the last row.
      if(item.getPositionX()!=((columns-1)%columns) * (width / columns)){
        item.showRightIcon=true;
      }else{
        item.showRightIcon=false;
      }
      if(item.getPositionY()!=((items.size()-1) / columns) * rowHeight){
        item.showBottomIcon=true;
      }else{
        item.showBottomIcon=false;
      }
      item.highlighted = false;
      append(item);
    }
    
    // A short last row is stretched. One leftover item spans the full width; two leftovers each
    // take half, with the second moved to width / 2. Their icon flags keep the values set in the
    // loop.
    if(items.size()%columns!=0){
      if(items.size()%columns==1&&lastChild instanceof  MenuItem2){
        ((MenuItem2)lastChild).width=width;
      }
      if(items.size()%columns==2){
        if(lastChild instanceof  MenuItem2){
          ((MenuItem2)lastChild).width=(width/2);
          ((MenuItem2)lastChild).setPositionX((width/2));
        }
        if(lastChild.prevSibling instanceof  MenuItem2){
          ((MenuItem2)lastChild.prevSibling).width=(width/2);
        }
      }
    }
    // 处理列数为2的时候
    if (items.size() == 2) {
      for (int i = 0; i < items.size(); i++) {
        MenuItem2 item = items.get(i);
        item.setWidth(width /2);
        item.setPositionX((width/2) * i);
        item.setPositionY(0);
      }
    }
    // 处理列数为2的时候
    if (items.size() == 4) {
      for (int i = 0; i < items.size(); i++) {
        MenuItem2 item = items.get(i);
        item.setWidth(width / 2);
        item.setPositionX((i%2) * (width / 2));
        item.setPositionY((i/2) * rowHeight);
        if (i == 0) {
          item.showRightIcon = true;
          item.showBottomIcon = true;
          
        } else if (i == 1) {
          item.showRightIcon = false;
          item.showBottomIcon = true;
          
        } else if (i == 2) {
          item.showRightIcon = true;
          item.showBottomIcon = false;
        } else if (i == 3) {
          item.showRightIcon = false;
          item.showBottomIcon = false;
        }
      }
    }
    // The first item starts highlighted and active, and contentHeight reaches the bottom of the
    // last row.
    if (firstChild != null) {
      firstChild.highlighted = true;
      activeChild = firstChild;
      
      contentHeight = lastChild.getPositionY() + rowHeight;
      
     // Height is capped at 80% of the canvas, then at the space left under the frame panel after
     // its offsets and the footer. For example, canvas 800, panel 100, bottomOffset 15, footer 14
     // and padding 8 give 663 against the cap of 640, so 640 stays. showScrollbar is assigned only
     // inside this branch.
     if(height> ((DisplayConfig.canvasHeight) * 8 / 10)){
        height = ((DisplayConfig.canvasHeight) * 8 / 10);
        int deltaHeight=(DisplayConfig.canvasHeight)-UiManager.getCurrentFrame().panel.getHeight()-bottomOffset -footerHeight-padding;
        if(height > deltaHeight){
          height =deltaHeight;
        }
        showScrollbar = contentHeight > height;
      }
    }
    // Text is wrapped last, once every item's width has reached its final value.
    for (int i = 0; i < items.size(); i++) {
      final MenuItem2 item = items.get(i);
      item.setTextOffset(10);
      item.setDisplayText(LineWrapper.create().wrap(item.getText(), item.getTextWidth(), GraphicsHelper.getDefaultFont(), GraphicsHelper.createPaint()));
    }
  }
  
  @Override
  public void paintContent(Object graphics) {
    // When the focused item is a select box or a binary attachment panel, only the base content is
    // painted, with no border or pointer.
    if (focusItem instanceof SelectBox) {
      super.paintContent(graphics);
    } else if (focusItem instanceof BinaryAttachmentPanel){
      super.paintContent(graphics);
    }else {
      
      final Object[] menuFooterBorderImages = Dimens.getPopupBorderImages();
      // In relative-menu mode, drawing uses panel-local coordinates. The pointer sits at the top,
      // centred on x = width. The border starts below the pointer, is width + 2 * margin wide and
      // is height + padding + footerHeight tall.
      if (PlatformUtil2.relativeMenu) {
        GraphicsHelper.drawImage(graphics, Dimens.getPointerUp().getSurface(), width - Dimens.getPointerUp().getWidth() / 2, 0, 0);
        if (menuFooterBorderImages != null && menuFooterBorderImages.length != 0) {
          final int sx = Dimens.getPointerUp().getHeight();
          final int sy = width + margin * 2;
          final int sw = height + padding;
          final int sh = footerHeight;
          CanvasDrawer.drawNinePatch(graphics, menuFooterBorderImages, 0, sx, sy, sw + sh);
        }
        
        
      } else {
        if (menuFooterBorderImages == null || menuFooterBorderImages.length == 0) {} else {
          CanvasDrawer.drawNinePatch(graphics, menuFooterBorderImages, getPositionX() - margin, getPositionY() - padding,
              width + margin * 2, height + padding + footerHeight);
        }
        
        // The pointer is centred under the frame panel's bar. Since y = positionY - padding -
        // bottomOffset, its top lands exactly on the frame panel height set in adjustNeighbours.
        GraphicsHelper.drawImage(graphics, Dimens.getPointerUp().getSurface(),
            DisplayConfig.screenWidth-scrollWidth/2 - Dimens.getPointerUp().getWidth()/2,
            getPositionY() - padding - bottomOffset,0);
      }
      super.paintContent(graphics);
    }
  }
}
