public class Block {
	/**This is the block's x position.*/
	public short x;
	
	/**This is the block's y position.*/
	public short y;
	
	/**This is the block's column.*/
	public int col;
	
	/**This is the block's row.*/
	public int row;
	
	/**This is the block's width.*/
	public short width;
	
	/**This is the block's height.*/
	public short height;
	
	/**This is the block's kind.*/
	private int kind;
	
	/**This is the block's weight.*/
	public int weight;
	
	/**This is true if the block has not been landed.*/
	private boolean falling;
	
	/**This is the block's rotation.*/
	private short rotation;
	
	/**This is the block's colors array.*/
	public int[] colors;
	
	/**These are which sides are adjacent to other blocks.*/
	private byte side;
	
	/**This is true if the block is visible.*/
	public boolean isVisible;
	
	/**Constructor.*/
	public Block(){
		rotation = 0;
		isVisible = false;
		colors = new int[1];
	}

	/**This sets the block's x, y, width, and height.*/
	public final void setBounds(short x1, short y1, short w1, short h1){
		x = x1;
		y = y1;
		width = w1;
		height = h1;	
	}
	
	/**This sets the block's colors.*/
	public final void setColors(int[] source){
		// The array is always reallocated to the source's length, so a longer or shorter colors
		// array replaces the old one rather than being partly overwritten.
		colors = new int[source.length];
		for(int c = 0; c < source.length;c++)
			colors[c] = source[c];
	}
	
	/**This copies every value of another block into this one.*/
	public final void copyFrom(Block block){
		x = block.x;
		y = block.y;
		width = block.width;
		height = block.height;
		kind = block.kind;
		weight = block.weight;
		falling = block.falling;
		rotation = block.rotation;
		isVisible = block.isVisible;
		side = block.side;
		// The colors are copied element by element, so this block never shares an array with the
		// source block.
		setColors(block.colors);		
		col = block.col;
		row = block.row;
	}
}
