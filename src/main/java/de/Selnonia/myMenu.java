package de.Selnonia;

/**
 * Menü-Eintrag mit Icon und Titel
 */
public class myMenu
{
    public int icon;
    public String title;
	
    public myMenu(){}
 
    public myMenu(int icon, String title)
    {
        this.icon = icon;
        this.title = title;
    }
}
