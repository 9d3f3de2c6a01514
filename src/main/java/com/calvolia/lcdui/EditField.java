package com.calvolia.lcdui;

public class EditField extends Component implements ContentProvider {
}
