/*
 * Runs one of three checks on a DatabaseHolder, chosen by kind. Kinds 0 and 1 only touch owner,
 * throwing if it is null, and return Unit. Any other kind returns true unless the database is in
 * compatibility mode and not open.
 */
package unnamed;

public final class RoomCallback implements NoArgFunction {
    public final int kind;
    public final DatabaseHolder owner;

    public RoomCallback(DatabaseHolder databaseHolder, int i) {
        this.kind = i;
        this.owner = databaseHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.owner.getClass();
                break;
            case 1:
                this.owner.getClass();
                break;
            default:
                DatabaseHolder databaseHolder = this.owner;
                return Boolean.valueOf(!databaseHolder.database.inCompatibilityMode$room_runtime_release() || databaseHolder.database.isOpenInternal());
        }
        return Unit.INSTANCE;
    }
}
