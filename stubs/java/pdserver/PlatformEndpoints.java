package pdserver;

class PlatformEndpoints { // SKELETON
    static void register(PdServer server) {
    }
}
