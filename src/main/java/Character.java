/**
 * Holds one figure's level, speed, hit points, direction, two item slots, target, position and
 * animation frames on top of Block; copyFrom copies all of them from another instance.
 */
public final class Character extends Block {
    public int level;
    public int speed;
    private int state = 1;
    private short hitPoints;
    private short maxHitPoints;
    private short direction = 0;
    private short[] itemSlots = new short[2];
    private short targetId = -1;

    public int xPosition;
    public int yPosition;
    private boolean alive = false;

    public short[] animFrames = new short[2];
    
    public final void copyFrom(Character other) {
		super.copyFrom(other);
		this.level = other.level;
		this.speed = other.speed;
		this.hitPoints = other.hitPoints;
		this.maxHitPoints = other.maxHitPoints;
		this.state = other.state;
		this.direction = other.direction;
		this.targetId = other.targetId;
		this.alive = other.alive;
		this.xPosition = other.xPosition;
		this.yPosition = other.yPosition;
		// Item slots are written into this object's own two-entry array. animFrames instead gets a
		// fresh array sized to other's, so the two objects never share it.
		for (int i = 0; i < other.itemSlots.length; i++) {
			this.itemSlots[i] = other.itemSlots[i];
		}
		this.animFrames = new short[other.animFrames.length];
		System.arraycopy(other.animFrames, 0, this.animFrames, 0, other.animFrames.length);
	}
}
