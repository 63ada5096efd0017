<#-- First line: the subject; the rest: the body. Model: name, url, rows ([etape, eleveur, tour, camion]
     topiaIds, sorted by camion code), entity(topiaId). -->
[${name}] Eleveurs livrés sans coordonnées GPS
Eleveurs livrés depuis une semaine qui n'ont pas de coordonnées GPS, par camion :
<#list rows as row>
<#assign eleveur = entity(row[1])!>
<#assign tour = entity(row[2])!>
<#assign camion = entity(row[3])!>
- camion ${(camion.code)!row[3]}, tour n° ${(tour.numero)!}<#if (tour.dateLivraison)??> du ${tour.dateLivraison?string("dd/MM/yyyy")}</#if> : éleveur ${(eleveur.code)!row[1]} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!}
  ${url}/appli/breeder/view.do?topiaId=${row[1]?url}
</#list>
