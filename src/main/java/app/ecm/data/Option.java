/*
 * Holds a name, data string, path, int image and double size, all set once by the constructor with
 * no setters. Options are ordered by name.
 */
package app.ecm.data;

public class Option implements Comparable<Option>{
	private String name;
	private String data;
	private String path;
	private int image;
	private double size;	
	
	public Option(String n, String d, String p, int i, double s)
	{
		name = n;
		data = d;
		path = p;
		image = i;
		size = s;
	}
	
	public double getSize() { return this.size; }	 
	public String getName()
	{
		return this.name;
	}
	public String getData()
	{
		return this.data;
	}
	public String getPath()
	{
		return this.path;
	}
	public int getImage(){
		return this.image;
	}
	/**
	 * Compares names after toLowerCase, so "apple" sorts before "Banana". Throws
	 * IllegalArgumentException when this option's name is null.
	 */
	@Override
	public int compareTo(Option o) {
		if((this.name != null) && (this.name != null))
			return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
		else 
			throw new IllegalArgumentException();
	}
}
