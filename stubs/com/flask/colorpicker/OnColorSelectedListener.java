// Stand-in for the colour picker's "colour touched" listener (a small colour picker stand-in).
package unnamed;

public interface gz {
    // A colour was touched on the wheel
    void a(int selectedColor);
}
