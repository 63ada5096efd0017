-- What the mappings do not make, run after each schema update.
CREATE EXTENSION IF NOT EXISTS fuzzystrmatch;
-- Unique keys that the maintenance calls drop and recreate.
CREATE UNIQUE INDEX IF NOT EXISTS etape_key ON sandra.etape(ordre, tour, eleveur);
CREATE UNIQUE INDEX IF NOT EXISTS tour_key ON sandra.tour(dateLivraison, numero, camion);
-- The first two words of each breeder's name, read by the duplicate-breeder export.
CREATE OR REPLACE VIEW sandra.copied AS
    SELECT topiaid, ville,
        NULLIF(lower(split_part(raisonSociale, ' ', 1)), '') AS name1,
        NULLIF(lower(split_part(raisonSociale, ' ', 2)), '') AS name2
    FROM sandra.eleveur;
-- The roles of each user, by login, for the host's realm.
CREATE OR REPLACE VIEW sandra.taasuser_roles AS
    SELECT u.login, p.name AS role
    FROM sandra.taasuser u
    JOIN sandra.taasuser_principals up ON up.taasUser = u.topiaid
    JOIN sandra.taasprincipal p ON p.topiaid = up.principals;
