package pdserver;

class UserCenterEndpoints { // SKELETON
    static void register(PdServer server) {
    }
}
