/*
 * Layout sizes, each DisplayConfig.scale times a fixed multiplier, worked out once when Dimens is
 * initialized; with a scale of 2, SPACING_XS is 4 and TEXT_SIZE_L is 28.
 */
package com.calvolia.config2;

public class Dimens
{
  public static final int SPACING_XS = DisplayConfig.scale * 2;
  public static final int SPACING_S = DisplayConfig.scale * 2;
  public static final int SPACING_M = DisplayConfig.scale * 2;
  public static final int SPACING_L = DisplayConfig.scale * 2;
  /**
   * TEXT_SIZE_L and TEXT_SIZE_XL are not final, so other code can reassign them after
   * initialization.
   */
  public static int TEXT_SIZE_L = DisplayConfig.scale * 14;
  public static int TEXT_SIZE_XL = DisplayConfig.scale * 14;
  public static final int ICON_SIZE_S = DisplayConfig.scale * 4;
  public static final int ICON_SIZE_M = DisplayConfig.scale * 3;
  public static final int ICON_SIZE_L = DisplayConfig.scale * 3;
  public static final int BUTTON_HEIGHT_S = DisplayConfig.scale * 3;
  public static final int BUTTON_HEIGHT_M = DisplayConfig.scale * 3;
  public static final int BORDER_WIDTH_L = DisplayConfig.scale * 10;
  public static final int LINE_WIDTH_XS = DisplayConfig.scale * 1;
  public static final int LINE_WIDTH_S = DisplayConfig.scale * 1;
  public static final int LINE_WIDTH_M = DisplayConfig.scale * 1;
  public static final int LINE_WIDTH_L = DisplayConfig.scale * 1;
}
