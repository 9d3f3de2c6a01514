package com.calvolia.lcdui;

public class ItemGroup extends Component implements ContentProvider {
}
