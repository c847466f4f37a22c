// Stand-in for the host's ShowType: the ways a form opens, each with its integer value.
package kd.bos.form;

public enum ShowType {
    Modal(0), NonModal(1), MainNewTabPage(2), InContainer(3), InCurrentForm(4), NewWindow(5);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ShowType forValue(int value) {
        for (ShowType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("No show type " + value);
    }
}
