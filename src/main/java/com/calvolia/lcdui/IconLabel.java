/*
 * Paints a dialog-style box that can carry a pointer image on one of four sides, and routes
 * pointer presses to the items of a grid menu it holds. The box takes its border art from the
 * DialogPanel it sits in. layoutIcon turns an anchor point into iconX, iconY and the focus ratios.
 * paint then shifts the box away from the pointer side, draws the border, optional header and
 * footer strips and the pointer, paints the base content and restores the position. setHeight
 * keeps the box vertically centred on the canvas while centered is true.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.LineWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.config2.DisplayConfig;

public class IconLabel extends BackgroundStyle implements ClickListener {
  
  public boolean active;// 是否启用
  public boolean drawIcon;
  public int     iconSide;   // 箭头位置 1:左 0:右 2:上 3:下
  /**
   * These are fractions along the box edges where the pointer points, written by layoutIcon; a
   * left or right pointer fixes the horizontal ratio at 0 or 1, and a top or bottom pointer fixes
   * the vertical one.
   */
  public float   focusRatio;
  public float   focusRatioY;
  
  public int     iconX;
  public int     iconY;
  
  
  String  title       = null;
  public int     titleX       = 0;
  private boolean centered    = true;
  /**
   * Drawing state: 2 skips the background and the pointer, 0 and 1 use the border images, and any
   * other value draws a plain filled rectangle.
   */
  public int     state       = 0;
  
  
  
  public IconLabel(String title, int x, int y, int width, final int height) {
    super(width, height, false);
    super.setPositionX(x);
    super.setPositionY(y);
    
    this.title = title;
    
    // A null title is shown as UNTITLED. The title is wrapped to the width minus 2 before it is
    // stored.
    if (this.title == null) {
      this.title = "UNTITLED";
    }
    textColor = 0xffffffff;
    this.title = LineWrapper.create().wrap(this.title, width - 2, font, false, cache);
    layoutMode = 3;
    
  }
  @Override
  public void setHeight(int height2) {
    // Centring recomputes y from the new height, so any y given earlier is overwritten. For
    // example, canvas 800 and height 200 put the top at 300.
    this.height =height2;
    
    if (centered) {
      super.setPositionY((DisplayConfig.canvasHeight - height) / 2);
    } 
    
  }
  
  
  public void setTitle(String title) {
    this.title = title;
    // Unlike the constructor, this wrap width subtracts the absolute x as well as 2.
    this.title = LineWrapper.create().wrap(this.title, getWidth() - getAbsoluteX() - 2, font, false, cache);
  }
  
  
  @Override
  public void paint(Object g) {
    
    int x = getPositionX();
    int y = getPositionY();
    
    // The position moves temporarily so the pointer fits outside the box. A left pointer shifts x
    // by the pointer width minus 2, and an up pointer shifts y by the pointer-down image height;
    // otherwise the box is drawn at 0,0. The saved x and y are put back after painting.
    if (drawIcon) {
      if (active && (iconSide == 1 || iconSide == 0) && state != 2) {
        int x2 = 0;
        x2 = GraphicsHelper.getImageWidth(Dimens.getPointerLeft().getSurface());
        
        if (iconSide == 1) {
          x2 -= 2;
          setPositionX(x2);
          setPositionY(0);
        } else {
          setPositionX(0);
          setPositionY(0);
        }
      } else if (active && (iconSide == 2 || iconSide == 3)
          && state != 2) {
        int x2 = 0;
        x2 = GraphicsHelper.getImageHeight(Dimens.getPointerDown().getSurface());
        
        if (iconSide == 2) {
          setPositionX(0);
          setPositionY(x2);
        } else {
          setPositionX(0);
          setPositionY(0);
        }
      } else {
        setPositionX(0);
        setPositionY(0);
      }
    }

    if (state != 2) {
      Object[] focusBackgroundImages;
      int type = 0;
      // The container is cast to DialogPanel. A popup layout (layoutType 3) takes the popup
      // border; otherwise the shared body border is used if one is set, falling back to the
      // default border.
      DialogPanel dp = (DialogPanel) getContainer();
      if (dp != null && dp.layoutType == 3) {
        focusBackgroundImages = Dimens.getPopupBorderImages();
        type = 1;
      } else {
        if (DialogPanel.bodyBackgroundSet) {
          focusBackgroundImages = DialogPanel.getBodyBorderImages();
        } else {
          focusBackgroundImages = null;
        }
      }
      
      if (focusBackgroundImages == null) {
        focusBackgroundImages = Dimens.getDefaultBorderImages();
      }
      // self means the box is drawn as a filled rectangle with a border in palette colours. This
      // happens when there are no border images, when the first child is a Tree, or for states
      // other than 0 and 1.
      boolean self = false;
      if (this.state == 1 || state == 0) {
        if (focusBackgroundImages == null || focusBackgroundImages.length == 0) {
          self = true;
        } else if (firstChild instanceof Tree) { // Tree 时也改成自己的Focus绘制方式
          self = true;
        } else {
          CanvasDrawer.drawNinePatch(g, focusBackgroundImages, getPositionX(), getPositionY(), width, height);
        }
      } else {
        self = true;
      }
      
      if (self) {
        GraphicsHelper.setColor(g, ColorPalette.fillColor, cache);
        GraphicsHelper.fillRect(g, getPositionX(), getPositionY(), width, height, cache);
        GraphicsHelper.setColor(g, ColorPalette.borderColor, cache);
        GraphicsHelper.drawRect(g, getPositionX(), getPositionY(), width, height, cache);
      }
      
      // Header and footer strips are only added on top of a non-popup nine-patch border inside a
      // dialog. The footer strip starts buttonsOffset below the top and is buttonsHeight tall.
      if (type == 0 && !self && dp != null) {
        boolean headerflag = false;
        
        if (dp.headText2 != null && DialogPanel.backgroundSet) {
          headerflag = true;
          MessageBox mf = dp.getHeader();
          if (mf != null && mf.getMode() == 9) {
            // 模式为9时不绘制头部背景
            headerflag = false;
          }
        }
        
        if (headerflag) {
          Object[] headBorderImages = DialogPanel.getTitleBorderImages();
          if (headBorderImages != null && headBorderImages.length != 0) {
            CanvasDrawer.drawNinePatch(g, headBorderImages, getPositionX(), getPositionY(), width, DialogPanel.totalWidth );
          }
          
        }
        boolean footerFlag = false;
        if (DialogPanel.footBackgroundSet) {
          footerFlag = true;
          MessageBox mf = dp.getHeader();
          if (mf != null && mf.getMode() == 9) {
            // 模式为9时不绘制底部背景
            footerFlag = false;
          }
        }
        if (footerFlag) {
          Object[] footerBorderImages = DialogPanel.getFootBorderImages();
          if (footerBorderImages == null || footerBorderImages.length == 0) {} else {
            
            CanvasDrawer.drawNinePatch(g, footerBorderImages, getPositionX(), getPositionY() + dp.buttonsOffset,
                width, dp.buttonsHeight);
          }
        }
      }
      
    }
    
    // The pointer image follows iconSide. With drawIcon it is pinned to the matching edge (right
    // at the outer width, bottom at the outer height minus 2); otherwise it goes at iconX, iconY
    // from layoutIcon.
    if (active && state != 2) {
      Object image = null;
      if (iconSide == 1) {
        image = Dimens.getPointerLeft().getSurface();
      } else if (iconSide == 0) {
        image = Dimens.getPointerRight().getSurface();
      } else if (iconSide == 2) {
        image = Dimens.getPointerUp().getSurface();
      } else if (iconSide == 3) {
        image = Dimens.getPointerDown().getSurface();
      }
      
      if (drawIcon) {
        if (iconSide == 1) {
          GraphicsHelper.drawImage(g, image, 0, iconY, 0);
        } else if (iconSide == 0) {
          GraphicsHelper.drawImage(g, image, getOuterWidth(), iconY, 0);
        } else if (iconSide == 2) {
          GraphicsHelper.drawImage(g, image, iconX, 0, 0);
        } else if (iconSide == 3) {
          GraphicsHelper.drawImage(g, image, iconX, getOuterHeight() - 2, 0);
        }
      } else {
        GraphicsHelper.drawImage(g, image, iconX, iconY, 0);
      }
      
    }
    
    // Base painting comes after the border and pointer, so the children appear on top of them.
    super.paint(g);
    
    
    if (drawIcon) {
      setPositionX(x);
      setPositionY(y);
    }
  }
  
  
  
  @Override
  public void componentClick(Component item, int relativeX, int relativeY, int eventType) {
  }
  
  public void relayout() {
    resetContent();
  }
  
  @Override
  public int getBottom() {
    // The top y is reported as the bottom.
    return getPositionY();
  }
  @Override
  public int getLayoutHeight(){
    return this.height;
  }
  
  /** Makes the popup's content the focused child, so keys go to it first. */
  public void setItem(Element item) {
    focusedChild = item instanceof Component ? (Component) item : null;
  }

  public void setCentered(boolean centered2) {
    this.centered = centered2;
  }

  @Override
  public boolean[] handlePointer(int x, int y) {
    // After base handling, the children of an active GridMenu are visited from its first child
    // along prevSibling links. A visited child under the point is activated and becomes the menu's
    // active child if it is focusable; every other visited child is deactivated. Both returned
    // flags are false.
    super.handlePointer(x, y);
    Component sibling;
    if (activeChild instanceof GridMenu) {
      GridMenu parent = (GridMenu) activeChild;
      sibling = parent.firstChild;
      for (; sibling != null; sibling = sibling.prevSibling) {
        if (ComponentBuilder.isWithinBounds(x, y, sibling)) {
          if (sibling.isFocusable()) {
            sibling.setActivated(true);
            parent.activeChild = sibling;
          } else {
            sibling.setActivated(false);
          }
        } else {
          sibling.setActivated(false);
        }
      }
    }
    return new boolean[2];
  }
  
  public void setActive(boolean b) {
     this.active=b;
  }
  
  public void setIconSide(int imageBottom) {
      this.iconSide=imageBottom;
  }
  
  /**
   * 默认图在右侧
   */
  public void layoutIcon(int absoluteX, int absoluteY) {
    // The pointer image is centred on the given absolute point by subtracting half its width and
    // height. Ratios are measured from the inner origin: a bottom pointer at x 150 with inner x 50
    // and width 400 gives focusRatio 0.25 and focusRatioY 1. A zero width or height yields an
    // infinite or NaN float ratio rather than an exception. An iconSide outside 0 to 3 leaves the
    // ratios unchanged and the offsets at zero.
    int widthh = getWidth();
    int heightt = getHeight();
    int y_ = getInnerY();
    int x_ = getInnerX();
    int offsetx = 0;
    int offsety = 0;
    if (iconSide == 1) {
      CachedImage image = Dimens.getPointerLeft();
      offsetx = -(image.getWidth() >> 1);
      offsety = -(image.getHeight() >> 1);
      focusRatio = 0f;
      focusRatioY = (absoluteY - y_) / (float) heightt;
    } else if (iconSide == 0) {
      CachedImage image = Dimens.getPointerRight();
      offsetx = -(image.getWidth() >> 1);
      offsety = -(image.getHeight() >> 1);
      focusRatio = 1f;
      focusRatioY = (absoluteY - y_) / (float) heightt;
    } else if (iconSide == 2) {
      CachedImage image = Dimens.getPointerUp();
      offsetx = -(image.getWidth() >> 1);
      offsety = -(image.getHeight() >> 1);
      focusRatio = (absoluteX - x_) / (float) widthh;
      focusRatioY = 0f;
    } else if (iconSide == 3) {
      CachedImage image = Dimens.getPointerDown();
      offsetx = -(image.getWidth() >> 1);
      offsety = -(image.getHeight() >> 1);
      focusRatio = (absoluteX - x_) / (float) widthh;
      focusRatioY = 1f;
    }
    
    this.iconX = absoluteX + offsetx;
    this.iconY = absoluteY + offsety;
  }
  
 
}
