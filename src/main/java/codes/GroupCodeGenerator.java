package codes;

/** Another name some screens use for text.GroupCodeGenerator, the one code and path builder; every member lives there. */
public final class GroupCodeGenerator extends text.GroupCodeGenerator {
    private GroupCodeGenerator() {
    }
}
