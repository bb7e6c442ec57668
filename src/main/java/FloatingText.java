/**A floating score message; Game keeps a pool of them.*/
public final class FloatingText {
}
